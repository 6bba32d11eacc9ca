/*
 * Wraps one graph value with links to its parents and children. It also holds a depth and a
 * subtree row count, which DependencyGraph and DependencyChecker write.
 */
package cm.android.atmodule.dependency;

import java.util.HashSet;
import java.util.Set;

public class DependencyNode<T> {
    private final T value;
    /**
     * depth is the longest distance from a root once sortNodes has run. subtreeSize is the number
     * of printed rows below this node.
     */
    private int depth;
    private int subtreeSize;

    private Set<DependencyNode<T>> children;
    private Set<DependencyNode<T>> parents;

    public DependencyNode(T value) {
        this.value = value;
        this.depth = 0;
        this.subtreeSize = 0;
        this.children = new HashSet<>();
        this.parents = new HashSet<>();
    }

    public T getValue() {
        return value;
    }

    public void addChild(DependencyNode<T> child) {
        this.children.add(child);
    }

    public void addParent(DependencyNode<T> parent) {
        this.parents.add(parent);
    }

    public int getDepth() {
        return depth;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    public void setSubtreeSize(int subtreeSize) {
        this.subtreeSize = subtreeSize;
    }

    public Set<DependencyNode<T>> getChildren() {
        return children;
    }

    public Set<DependencyNode<T>> getParents() {
        return parents;
    }

    public int getSubtreeSize() {
        return subtreeSize;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        DependencyNode<?> that = (DependencyNode<?>) o;
        // Equality and hash use only the value, so a fresh wrapper finds the stored node in lists
        // and sets. A null value makes both throw NullPointerException.
        return value.equals(that.value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }
}
