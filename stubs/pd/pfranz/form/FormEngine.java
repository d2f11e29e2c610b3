// Stand-in for the outside library class pd.pfranz.form.FormEngine, written from its callers:
// the lines of a per-turn form and the working out of its computed lines.
package pd.pfranz.form;

import gub.plugins.game.fne.econ.EconomicFormulaEngine;
import gub.plugins.game.fne.econ.EconomicsFormulaEvaluator;

import java.io.Serializable;

public class FormEngine
{
    /** entered at the start of the turn */
    public static final String ENTERED = "E";
    /** may be changed during the turn */
    public static final String DURING = "D";
    /** computed by the line's formula */
    public static final String COMPUTED = "C";

    /**
     * Works out the computed lines of the turn, top to bottom, so a line may use those above it.
     * The formulas are read by the economics formula engine.
     */
    public static void compute(Form form, int turn)
    {
        EconomicsFormulaEvaluator evaluator = new EconomicsFormulaEvaluator(form, turn);
        for(int i = 0; i < form.getLineCount(); i++)
        {
            FormLine line = form.getLine(i);
            if(!COMPUTED.equals(line.getType()))
                continue;
            EconomicFormulaEngine engine = new EconomicFormulaEngine(line.getFormula(), evaluator);
            form.setValue(line.getRefName(), turn, engine.evaluate());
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
