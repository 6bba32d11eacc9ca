/*
 * Holds a list of value-keyed nodes and resolves directed edges between them on a background
 * thread. Nodes must be added with addNodes before any edge names them. A builder collects edges,
 * and build hands a copy to resolveEdges, which links parents and children, assigns depths from
 * the roots and sorts the nodes deepest first. A CountDownLatch per resolution lets getNodes,
 * awaitCurrent and the next resolution wait until the previous one ends.
 */
package cm.android.atmodule.dependency;

import cm.android.atmodule.util.AtLog;
import cm.android.atmodule.util.CommonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;

public final class DependencyGraph<T> {

    private final List<DependencyNode<T>> nodes;
    /**
     * Stays null until the first build, so getNodes and awaitCurrent throw IllegalStateException
     * before then. Each resolution replaces it with a fresh latch.
     */
    private CountDownLatch latch;

    public DependencyGraph() {
        this.nodes = new ArrayList<>();
        this.latch = null;
    }

    public void addNodes(T... nodes) {
        if (CommonUtils.isArrayEmpty(nodes)) {
            return;
        }
        for (T node : nodes) {
            DependencyNode<T> item = new DependencyNode<>(node);
            // Duplicates are skipped because DependencyNode equality compares only the wrapped
            // value.
            if (!this.nodes.contains(item)) {
                this.nodes.add(item);
            }
        }
    }

    public DependencyBuilder builder() {
        return new DependencyBuilder();
    }


    private void resolveEdges(List<DependencyEdge> edges) {

        // Wait until the previous resolution has finished before starting a new one
        awaitLatch(this.latch);
        // A latch is created even for an empty edge list and released at once, so waiters never
        // see null after a build.
        this.latch = new CountDownLatch(1);

        if (CommonUtils.isCollectionEmpty(edges)) {
            this.latch.countDown();
            return;
        }

        // handle closed loop
        final TimerTask timeoutTask = new TimerTask() {
            @Override
            public void run() {
                throw new RuntimeException("the dependency exist closed loop");
            }
        };

        // After 5000 ms the timer task throws on the Timer's own thread. The finally block cancels
        // the timer once the edges are linked and sorted.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Timer timer = new Timer();
                timer.schedule(timeoutTask, 5000);

                try {
                    for (DependencyEdge edge : edges) {
                        addEdge(edge.from, edge.to);
                    }
                    sortNodes();
                } finally {
                    // Released even when an edge or a loop fails the sort, so readers never hang.
                    latch.countDown();
                    timer.cancel();
                }
            }
        }, "Dependency").start();
    }

    /**
     * An edge from → to makes to a child of from. Both values must already be in the list, or
     * getNode throws IllegalArgumentException.
     */
    private void addEdge(T from, T to) {
        DependencyNode<T> fromNode = getNode(from);
        DependencyNode<T> toNode = getNode(to);
        fromNode.addChild(toNode);
        toNode.addParent(fromNode);
    }

    private class DependencyEdge {
        T from;
        T to;
    }

    static void awaitLatch(CountDownLatch latch) {
        if (latch == null) {
            return;
        }
        // Interrupts are logged and the wait resumes, so this returns only when the count reaches
        // zero.
        while (latch.getCount() != 0) {
            try {
                latch.await();
            } catch (InterruptedException e) {
                AtLog.getLogger().info(e.getMessage(), e);
            }
        }
    }


    private void sortNodes() {
        // Mark the depth of each node
        propagateDepth(findRoots());

        Collections.sort(nodes, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareDepth((DependencyNode<?>) lhs, (DependencyNode<?>) rhs);
            }

            public int compareDepth(DependencyNode<?> lhs, DependencyNode<?> rhs) {
                // rhs minus lhs puts larger depths first, so children come before their parents in
                // the list.
                return rhs.getDepth() - lhs.getDepth();
            }
        });
    }

    public List<DependencyNode<T>> getNodes() {
        checkLatch(latch);
        return nodes;
    }

    static void checkLatch(CountDownLatch latch) {
        if (latch == null) {
            AtLog.getLogger().error("latch = null",
                    new Throwable());
            throw new IllegalStateException("latch = null");
        }
        awaitLatch(latch);
    }

    /**
     * 等待 Dependency 处理完成
     */
    void awaitCurrent() {
        if (latch == null) {
            AtLog.getLogger().error("latch = null",
                    new Throwable());
            throw new IllegalStateException("latch = null");
        }
        awaitLatch(latch);
    }



    private void propagateDepth(Set<DependencyNode<T>> nodes) {
        if (CommonUtils.isCollectionEmpty(nodes)) {
            return;
        }
        // Every node in a frontier carries the same depth, set in the previous step, so the first
        // one stands for all of them.
        final int depth = new ArrayList<>(nodes).get(0).getDepth();
        Set<DependencyNode<T>> newNodes = new HashSet<>();
        for (DependencyNode<T> node : nodes) {
            final Set<DependencyNode<T>> children = node.getChildren();

            if (CommonUtils.isCollectionEmpty(children)) {
                continue;
            }

            newNodes.addAll(children);

            for (DependencyNode<T> child : children) {
                // Later levels overwrite earlier ones, so a node ends at its longest path from a
                // root. With A→B, B→C and A→C, C first gets depth 1 and then 2.
                child.setDepth(depth + 1);
            }
        }

        if (CommonUtils.isCollectionEmpty(newNodes)) {
            return;
        }

        propagateDepth(newNodes);
    }


    private DependencyNode<T> getNode(T value) {
        DependencyNode<T> node = new DependencyNode<>(value);

        int index = nodes.indexOf(node);
        if (index == -1) {
            throw new IllegalArgumentException("clazz = " + value);
        }

        return nodes.get(index);
    }

    /**
     * Returns null for an empty graph. Otherwise it returns every node without a parent and resets
     * each one's depth to 0. The lock is on the class, so all graphs share it.
     */
    Set<DependencyNode<T>> findRoots() {
        if (nodes.size() == 0) {
            return null;
        }
        // 找出所有根
        final Set<DependencyNode<T>> candidates = new HashSet<>();
        synchronized (DependencyGraph.class) {
            for (DependencyNode<T> node : nodes) {
                final Set<DependencyNode<T>> parents = node.getParents();
                if (CommonUtils.isCollectionEmpty(parents)) {
                    node.setDepth(0);
                    candidates.add(node);
                }
            }
        }
        return candidates;
    }

    public class DependencyBuilder {
        private final List<DependencyEdge> edges;

        DependencyBuilder() {
            this.edges = new ArrayList<>();
        }

        public synchronized DependencyBuilder addEdge(T from, T to) {
            DependencyEdge edge = new DependencyEdge();
            edge.from = from;
            edge.to = to;
            edges.add(edge);
            return this;
        }

        public synchronized void build() {
            // The edges are copied before the list is cleared, so the builder can be reused. build
            // blocks until the previous resolution has finished.
            DependencyGraph.this.resolveEdges(new ArrayList<>(edges));
            edges.clear();
        }
    }
}
