/*
 * Resolves the names a formula engine meets against one form at one turn. Variables become the
 * form's value for that reference name and turn, while function names are looked up in a
 * name-keyed table that init seeds with sum, max, min, offmap and deficit. Range calls gather the
 * values of every form line from the start name's line number to the end name's and pass them to
 * the function as a single argument array. An unknown function name or range end gives 0 rather
 * than an error.
 */
package gub.plugins.game.fne.econ;

import java.util.ArrayList;
import java.util.HashMap;

import pd.pfranz.form.Form;
import pd.pfranz.form.FormEngine;
import pd.pfranz.util.ValueUtil;

/** Evaluates certain formulas within an economic form. */
public class EconomicsFormulaEvaluator implements FormulaEvaluator {
    Form form;
    /**
     * Keyed by each function's own name, so adding a function with an existing name replaces the
     * previous one, built-ins included.
     */
    HashMap<String,FormulaFunction> functions = new HashMap<String,FormulaFunction>();
    int turn;

    public EconomicsFormulaEvaluator(Form form,int turn) {
        this.form = form;
        this.turn = turn;
        init();
    }

    public void addFormulaFunction(FormulaFunction f) {
        functions.put(f.name(),f);
    }

    public void removeFormulaFunction(FormulaFunction f) {
        if (functions.containsKey(f.name())) {
            // Removal goes by name alone, so it removes whatever function is registered under f's
            // name, even if that is a different object.
            functions.remove(f.name());
        }
    }

    public double evaluateVariable(String variableName) {
        String refName = variableName;
        int turnOffset = 0;

        // allows formulas to retrieve values from a previous turn
        if (variableName.startsWith("prev_")) {
            refName = refName.substring("prev_".length());
            turnOffset = -1;
        }

        return ValueUtil.getDoubleValue(form.getValue(refName,turn + turnOffset));
    }

    public double evaluateFunction(String functionName, double... args) {
        FormulaFunction function = functions.get(functionName);
        
        if (function == null) {
            return 0;
        } else {
            return function.evaluate(args);
        }
    }

    public double evaluateRangeFunction(String functionName, String beginning, String ending) {
        FormulaFunction function = functions.get(functionName);

        if (function == null) {
            return 0;
        } else {
            ArrayList<Double> arguments = new ArrayList<Double>();
            FormEngine.FormLine startLine = form.getLine(beginning);
            FormEngine.FormLine endLine = form.getLine(ending);

            if (startLine == null || endLine == null) {
                return 0;
            }

            // Both ends are inclusive; if the end line comes before the start line the loop never
            // runs and the function receives an empty array. Each line goes through
            // evaluateVariable, so a line whose reference name starts with prev_ reads the
            // previous turn.
            for (int i = startLine.getLineNo(); i <= endLine.getLineNo(); i++) {
                arguments.add(evaluateVariable(form.getLine(i).getRefName()));
            }

            double []args = new double[arguments.size()];
        
            for (int i = 0; i < arguments.size(); i++) {
                args[i] = arguments.get(i);
            }

            return function.evaluate(args);
        }
    }

    private void init() {
        functions.put("sum",new FormulaFunction("sum") {
            public double evaluate(double... args) {
                double value = 0;

                for (double arg : args) {
                    value += arg;
                }

                return value;
            }
        });

        functions.put("max",new FormulaFunction("max") {
            public double evaluate(double... args) {
                // With no arguments max returns -Double.MAX_VALUE; likewise min returns
                // Double.MAX_VALUE.
                double value = -Double.MAX_VALUE;

                for (double arg : args) {
                    if (arg > value) {
                        value = arg;
                    }
                }

                return value;
            }
        });

        functions.put("min",new FormulaFunction("min") {
            public double evaluate(double... args) {
                double value = Double.MAX_VALUE;

                for (double arg : args) {
                    if (arg < value) {
                        value = arg;
                    }
                }

                return value;
            }
        });

        functions.put("offmap",new FormulaFunction("offmap") {
            public double evaluate(double... args) {
                // Only the first argument is used, and an empty argument list makes args[0] throw
                // ArrayIndexOutOfBoundsException.
                double value = args[0];

                // Each bracket starts where the last one ends: 99 gives 4 and 100 gives 5, 249
                // gives 9 and 250 gives 10, and 300 gives 10 + floor(50 / 40) = 11.
                if (value < 100) {
                    return Math.floor(value / 20);
                } else if (value < 250) {
                    return 5 + Math.floor((value - 100) / 30);
                } else if (value < 450) {
                    return 10 + Math.floor((value - 250) / 40);
                } else if (value < 700) {
                    return 15 + Math.floor((value - 450) / 50);
                } else {
                    return 20 + Math.floor((value - 700) / 60);
                }
            }
        });

        functions.put("deficit",new FormulaFunction("deficit") {
            public double evaluate(double... args) {
                double value = args[0];

                // Below 10 the value passes through, from 10 up to 50 it is capped at 10, and from
                // 50 it is a fifth, so 49 and 50 both give 10 and 60 gives 12.
                if (value < 10) {
                    return value;
                } else if (value < 50) {
                    return 10;
                } else {
                    return value / 5;
                }
            }
        });
    }
}
