/*
 * Assigns a boolean permission to each graph value and passes a true value down to every
 * descendant. setPermissions waits for the graph's resolution and any earlier pass. It then
 * replaces the map and propagates on a background thread. hasPermission blocks until that pass
 * ends.
 */
package cm.android.atmodule.dependency;

import cm.android.atmodule.util.CommonUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

/**
 * For setting and getting open permissions for dependency nodes
 */

public final class NodePermissions<T> {

    private CountDownLatch latch;
    private final Map<T, Boolean> permissions;
    private DependencyGraph<T> graph;

    public NodePermissions(DependencyGraph<T> graph) {
        this.latch = null;
        this.permissions = new HashMap<>();
        this.graph = graph;
    }

    public boolean hasPermission(T node) {
        DependencyGraph.checkLatch(latch);
        // Throws IllegalStateException before the first setPermissions. A value with no entry
        // unboxes null and throws NullPointerException.
        return permissions.get(node);
    }

    public synchronized void setPermissions(final Map<T, Boolean> newPermissions) {
        awaitGraph();
        DependencyGraph.awaitLatch(this.latch);

        this.latch = new CountDownLatch(1);

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // The new map fully replaces the old one before propagation starts.
                permissions.clear();
                permissions.putAll(newPermissions);

                final Set<DependencyNode<T>> roots = graph.findRoots();
                propagate(roots);

                latch.countDown();
            }
        }, "NodePermission");

        t.start();
    }


    private void awaitGraph() {
        graph.awaitCurrent();
    }

    /**
     * Works level by level from the roots: a true parent sets each of its children true, and
     * nothing is ever set false. With A→B→C and only A true, B turns true at the first level and C
     * at the next.
     */
    private void propagate(Set<DependencyNode<T>> nodes) {
        if (CommonUtils.isCollectionEmpty(nodes)) {
            return;
        }

        final Set<DependencyNode<T>> newNodes = new HashSet<>();

        for (DependencyNode<T> node : nodes) {
            final Set<DependencyNode<T>> children = node.getChildren();

            if (CommonUtils.isCollectionEmpty(children)) {
                continue;
            }

            newNodes.addAll(children);

            final boolean hasPermission = permissions.get(node.getValue());
            if (hasPermission) {
                for (DependencyNode<T> child : children) {
                    permissions.put(child.getValue(), true);
                }
            }
        }

        if (CommonUtils.isCollectionEmpty(newNodes)) {
            return;
        }

        propagate(newNodes);
    }
}
