// Stand-in for the outside library class pd.pfranz.form.FormEngine, written from its callers:
// the lines of a per-turn form and the working out of its computed lines.
package pd.pfranz.form;

import gub.plugins.game.fne.econ.EconomicsFormulaEvaluator;
import gub.plugins.game.fne.econ.FormulaEvaluator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FormEngine
{
    /** entered at the start of the turn */
    public static final String ENTERED = "E";
    /** may be changed during the turn */
    public static final String DURING = "D";
    /** computed by the line's formula */
    public static final String COMPUTED = "C";

    static final Pattern TOKEN = Pattern.compile("\\s*([0-9]+(\\.[0-9]+)?|[A-Za-z_][A-Za-z0-9_]*|\\S)");

    /**
     * Works out the computed lines of the turn, top to bottom, so a line may use those above it.
     * The economics evaluator gives the values of names (prev_name is last turn's) and the
     * functions (sum, max, min, offmap, deficit; f(a:b) takes the lines a to b).
     */
    public static void compute(Form form, int turn)
    {
        EconomicsFormulaEvaluator evaluator = new EconomicsFormulaEvaluator(form, turn);
        for(int i = 0; i < form.getLineCount(); i++)
        {
            FormLine line = form.getLine(i);
            if(!COMPUTED.equals(line.getType()))
                continue;
            form.setValue(line.getRefName(), turn, new Formula(line.getFormula(), evaluator).expression());
        }
    }

    /**
     * A formula of + - * /, parentheses, numbers, names and function calls, read left to right.
     */
    static class Formula
    {
        ArrayList tokens = new ArrayList();
        int pos;
        FormulaEvaluator evaluator;

        Formula(String text, FormulaEvaluator evaluator)
        {
            this.evaluator = evaluator;
            Matcher m = TOKEN.matcher(text);
            while(m.find())
                tokens.add(m.group(1));
        }

        String peek()
        {
            return pos < tokens.size() ? (String)tokens.get(pos) : "";
        }

        boolean accept(String token)
        {
            if(!peek().equals(token))
                return false;
            pos++;
            return true;
        }

        double expression()
        {
            double value = accept("-") ? -term() : (accept("+") ? term() : term());
            while(true)
            {
                if(accept("+"))
                    value += term();
                else if(accept("-"))
                    value -= term();
                else
                    return value;
            }
        }

        double term()
        {
            double value = factor();
            while(true)
            {
                if(accept("*"))
                    value *= factor();
                else if(accept("/"))
                    value /= factor();
                else
                    return value;
            }
        }

        double factor()
        {
            String token = peek();
            pos++;
            if(token.equals("("))
            {
                double value = expression();
                accept(")");
                return value;
            }
            if(Character.isDigit(token.charAt(0)))
                return Double.parseDouble(token);
            if(!accept("("))
                return evaluator.evaluateVariable(token);
            if(pos + 1 < tokens.size() && tokens.get(pos + 1).equals(":"))
            {
                String first = peek();
                pos += 2;
                String last = peek();
                pos++;
                accept(")");
                return evaluator.evaluateRangeFunction(token, first, last);
            }
            ArrayList args = new ArrayList();
            while(!accept(")") && pos < tokens.size())
            {
                args.add(new Double(expression()));
                accept(",");
            }
            double[] values = new double[args.size()];
            for(int i = 0; i < values.length; i++)
                values[i] = ((Double)args.get(i)).doubleValue();
            return evaluator.evaluateFunction(token, values);
        }
    }

    /**
     * One line of a form: "ref,text,type[,formula]".
     */
    public static class FormLine implements Serializable
    {
        static final long serialVersionUID = 1L;
        int lineNo;
        String refName;
        String text;
        String type;
        String formula;

        public FormLine(int lineNo, String def)
        {
            this.lineNo = lineNo;
            String[] parts = def.split(",", 4);
            refName = parts[0].trim();
            text = parts.length > 1 ? parts[1].trim() : refName;
            type = parts.length > 2 ? parts[2].trim().toUpperCase() : ENTERED;
            formula = parts.length > 3 ? parts[3].trim() : "";
        }

        public int getLineNo() { return lineNo; }
        public String getRefName() { return refName; }
        public String getText() { return text; }
        public String getType() { return type; }
        public String getFormula() { return formula; }
    }
}
