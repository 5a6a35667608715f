/*
 * Node in a graph of dependent layout values that resolves once every node it depends on has
 * resolved. Resolved nodes push updates to their dependents. A node with exactly one non-dimension
 * dependency takes that node's value plus an offset. Anchored nodes hand the work to their owning
 * LayoutRun. Links live in the two public lists, so callers must fill dependencies and dependents
 * before updates arrive.
 */
package unnamed;

import java.util.ArrayList;

public class DependencyNode implements DependencyListener {

  public LayoutRun definition;
  public LayoutRun listener = null;
  public int resolvedValue;
  public boolean anchored = false;
  public boolean visiting = false;
  public int resolutionType = 1;
  public int multiplier = 1;
  public int offset;
  public DimensionNode dependency = null;
  public boolean resolved = false;
  public ArrayList dependents = new ArrayList<>();
  public ArrayList dependencies = new ArrayList<>();

  public DependencyNode(LayoutRun run) {
    definition = run;
  }

  @Override
  public final void onDependencyUpdated(DependencyListener node) {
    // Any unresolved dependency stops processing here, so the node waits until the last one
    // arrives.
    int totalDependencies = dependencies.size();
    for (int i = 0; i < totalDependencies; i++) {
      DependencyNode dependency = (DependencyNode) dependencies.get(i);
      if (!dependency.resolved) {
        return;
      }
    }
    visiting = true;
    if (listener != null) {
      listener.onDependencyUpdated(this);
    }
    // Anchored nodes do not compute a value themselves; the owning run decides.
    if (anchored) {
      definition.onDependencyUpdated(this);
      return;
    }
    DependencyNode target = null;
    int targets = 0;
    // Counts the non-dimension dependencies and keeps the last one seen; only a count of exactly
    // one leads to resolution below.
    for (int i = 0; i < totalDependencies; i++) {
      DependencyNode d = (DependencyNode) dependencies.get(i);
      if (d instanceof DimensionNode) {
        continue;
      }
      targets++;
      target = d;
    }
    // Example: target resolved at 10, dependency at 4 and multiplier -1 give offset -4, so
    // resolve(6). If the dependency is still unresolved, the method returns before the second
    // listener call.
    if (target != null && targets == 1 && target.resolved) {
      if (this.dependency != null) {
        if (!this.dependency.resolved) {
          return;
        } else {
          this.offset = this.multiplier * this.dependency.resolvedValue;
        }
      }
      resolve(target.resolvedValue + offset);
    }
    if (listener != null) {
      listener.onDependencyUpdated(this);
    }
  }

  /**
   * A dependent added after resolution is notified at once, so it does not miss the update. The
   * dependent itself is passed as the argument.
   */
  public final void addDependent(DependencyListener dependent) {
    dependents.add(dependent);
    if (this.resolved) {
      dependent.onDependencyUpdated(dependent);
    }
  }

  /**
   * Clears links and resolution state but keeps listener, dependency, multiplier, offset and
   * resolutionType.
   */
  public final void reset() {
    dependencies.clear();
    dependents.clear();
    this.resolved = false;
    this.resolvedValue = 0;
    this.visiting = false;
    this.anchored = false;
  }

  public void resolve(int value) {
    // Resolution happens once only; later calls are ignored even when they carry a different
    // value, and dependents are not notified again.
    if (this.resolved) {
      return;
    }
    this.resolved = true;
    this.resolvedValue = value;
    for (DependencyListener node : (ArrayList<DependencyListener>) dependents) {
      node.onDependencyUpdated(node);
    }
  }

  @Override
  public final String toString() {
    // Produces text like "name:TYPE(42) <t=2:d=1>", where t counts dependencies and d counts
    // dependents.
    return definition.owner.name + ":" +
      CommonUtils.typeName(this.resolutionType) +
      "(" + (this.resolved ? (this.resolvedValue + "") : "unresolved") +
      ") <t=" +
      this.dependencies.size()
      + ":d=" + this.dependents.size() + ">";
  }
}
