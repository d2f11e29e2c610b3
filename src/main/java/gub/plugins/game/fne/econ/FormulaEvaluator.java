package gub.plugins.game.fne.econ;

/** Represents a customizable method of evaluating variables and functions. */
public interface FormulaEvaluator {
    public double evaluateVariable(String variableName);
    public double evaluateFunction(String functionName, double... args);
    /**
     * beginning and ending are the two words of a name(a:b) call.
     */
    public double evaluateRangeFunction(String functionName, String beginning, String ending);
}
