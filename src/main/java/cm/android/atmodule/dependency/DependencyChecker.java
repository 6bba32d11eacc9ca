/*
 * Prints a dependency graph to the log as an ASCII tree. check waits for the graph's latest edge
 * resolution. A background thread then computes each node's subtree row count and fills one text
 * line per row, starting from the graph's roots. A node reached through several parents is counted
 * and printed under each of them.
 */
package cm.android.atmodule.dependency;

import cm.android.atmodule.util.AtLog;
import cm.android.atmodule.util.CommonUtils;

import java.util.List;
import java.util.Set;

/**
 * For checking dependency graph.
 *
 * @param <T> dependency node type generic.
 */

public final class DependencyChecker<T> {

    private DependencyGraph<T> graph;

    public DependencyChecker(DependencyGraph<T> graph) {
        this.graph = graph;
    }

    private void awaitGraph() {
        graph.awaitCurrent();
    }

    /**
     * Throws IllegalStateException from the graph when no build has run yet. Otherwise it blocks
     * until resolution finishes and returns without waiting for the print.
     */
    public synchronized void check() {
        awaitGraph();
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                printDependencies();
            }
        }, "DependencyCheck");
        t.start();

    }

    private void printDependencies() {
        Set<DependencyNode<T>> roots = graph.findRoots();
        final List<DependencyNode<T>> nodes = graph.getNodes();

        printTree(roots, nodes);

    }

    private void printTree(Set<DependencyNode<T>> roots, List<DependencyNode<T>> nodes) {

        if (CommonUtils.isCollectionEmpty(roots) || CommonUtils.isCollectionEmpty(nodes)) {
            return;
        }

        // 更新孩子节点个数 并计算所有非空行
        for (int i = 0; i < nodes.size(); i++) {
            // DependencyGraph.sortNodes orders the nodes deepest first, so each child's subtree
            // size is already set when its parent sums them. Example: root A has children B and C,
            // and B has child D. That gives D 0, B 1, C 0, and A (1+1)+(0+1) = 3.
            DependencyNode<T> node = nodes.get(i);
            Set<DependencyNode<T>> children = node.getChildren();

            if (CommonUtils.isCollectionEmpty(children)) {
                node.setSubtreeSize(0);
                continue;
            }
            int subtreeSize = 0;
            for (DependencyNode<T> child : children) {
                node.getChildren().add(child);
                subtreeSize += (child.getSubtreeSize() + 1);
            }
            node.setSubtreeSize(subtreeSize);
        }
        int rows = 0;
        for (DependencyNode<T> root : roots) {
            rows += root.getSubtreeSize() + 1;
        }
        // Each root adds its own row plus its subtree, so the example needs 4 rows. Every row
        // starts as "" so markers can be appended to it.
        String[] lines = new String[rows];
        for (int i = 0; i < lines.length; i++) {
            lines[i] = "";
        }
        // -1 is the row above the first root, so roots begin at row 0.
        fillTree(roots, -1, lines);

        StringBuilder output = new StringBuilder();
        output.append("\n");
        output.append("=================== start print dependency tree ====================\n");
        output.append("the dependency tree is : \n");
        for (String line : lines) {
            output.append(line);
            output.append("\n");
        }
        output.append("=================== end print dependency tree ====================\n");

        AtLog.getLogger().info(output.toString());
    }

    private void fillTree(Set<DependencyNode<T>> set, int current, String[] lines) {

        if (CommonUtils.isCollectionEmpty(set)) {
            return;
        }

        int index = 0;
        // current arrives as the parent's row, and children begin one row below it.
        current = current + 1;
        for (DependencyNode<T> node : set) {
            index++;
            String startMarker = "+--- ";
            // The last sibling gets a corner marker, and its subtree rows get blank padding
            // instead of a vertical bar.
            if (index == set.size()) {
                startMarker = "\\--- ";
            }
            lines[current] = lines[current] + startMarker + node.getValue();
            int subTreeSize = node.getSubtreeSize();
            // nodeRow is this node's row. Its subtree occupies the next subTreeSize rows, which are
            // skipped after recursing.
            int nodeRow = current++;
            if (subTreeSize == 0) {
                continue;
            }
            String marker = "|    ";
            if (index == set.size()) {
                marker = "     ";
            }
            for (int i = current; i < current + subTreeSize; i++) {
                lines[i] = lines[i] + marker;
            }

            // Children are drawn from the row below nodeRow, and current then skips the rows they
            // filled. In the example A sits on row 0, B on 1, D on 2 and C on 3.
            fillTree(node.getChildren(), nodeRow, lines);
            current += subTreeSize;
        }
    }
}
