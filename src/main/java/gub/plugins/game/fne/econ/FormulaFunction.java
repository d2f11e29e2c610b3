/*
 * Base class for a named formula function; evaluators register each instance under the name it
 * returns.
 */
package gub.plugins.game.fne.econ;

/** Represents a custom formula function */
public abstract class FormulaFunction {
    String name;
    
    public FormulaFunction(String name) {
        this.name = name;
    }

    public String name() {
        return name;
    }

    public abstract double evaluate(double... args);
}
