package gub.plugins.game.fne.econ;

import java.io.IOException;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.ListIterator;

/**
 * Recursive-descent evaluator: expression handles + and -, term handles * and /, factor handles
 * numbers, names and parentheses. Errors are collected rather than thrown, and a failed factor
 * counts as 0.
 */
public class EconomicFormulaEngine {
    StreamTokenizer tokenizer;

    enum Symbol {
        EOF(StreamTokenizer.TT_EOF),
        EOL(StreamTokenizer.TT_EOL),
        Word(StreamTokenizer.TT_WORD),
        Number(StreamTokenizer.TT_NUMBER),
        Plus('+'),
        Minus('-'),
        LeftParen('('),
        RightParen(')'),
        Star('*'),
        Slash('/'),
        Colon(':'),
        Comma(',');

        private final int tokenType;

        Symbol(int tokenType) {
            this.tokenType = tokenType;
        }

        private int tokenType() {
            return tokenType;
        }
    }

    ArrayList<String> errors = new ArrayList<String>();
    FormulaEvaluator evaluator;

    public EconomicFormulaEngine(String s,FormulaEvaluator evaluator) {
        this.evaluator = evaluator;
        // No token is read here, so the first nextToken() must come before expression().
        tokenizer = new StreamTokenizer(new StringReader(s));

    }

    public ListIterator<String> errors() {
        return errors.listIterator();
    }

    void error(String s) {
        errors.add(s);
    }

    void nextToken() {
        try {
            tokenizer.nextToken();
        }
        catch (IOException ioe) {
            error("An IO error occurred reading the next token.");
            ioe.printStackTrace();
        }
    }

    boolean accept(Symbol s) {
        if (tokenizer.ttype == s.tokenType()) {
            nextToken();
            return true;
        }

        return false;
    }

    /**
     * Unlike accept, this never advances; callers that go on must call nextToken themselves.
     */
    boolean expect(Symbol s) {
        if (tokenizer.ttype == s.tokenType()) {
            return true;
        }

        error("Expected token " + s);
        return false;
    }

    /** checks whether the next tokens match the given symbols, then pushes them back */
    boolean lookAhead(Symbol... args) {
        int tokensAdvanced = 0;

        boolean success = true;
        for (Symbol s : args) {
            if (tokenizer.ttype != s.tokenType()) {
                success = false;
                break;
            }

            nextToken();
            tokensAdvanced++;
        }

        for (int i = 0; i < tokensAdvanced; i++) {
            tokenizer.pushBack();
        }

        return success;
    }

    double expression() {
        double value = 0;

        // allows for +/- at the beginning of an expression
        if (accept(Symbol.Plus)) {
            value = term();
        } else if (accept(Symbol.Minus)) {
            value = 0 - term();
        } else {
            value = term();
        }

        // A leading sign covers the first term only, so -a*b is -(a*b). The loop then folds left,
        // so a-b-c is (a-b)-c.
        while (true) {
            if (accept(Symbol.Plus)) {
                value += term();
            } else if (accept(Symbol.Minus)) {
                value -= term();
            } else {
                break;
            }
        }

        return value;
    }

    double term() {
        double value = factor();

        while (true) {
            if (accept(Symbol.Star)) {
                value *= factor();
            } else if (accept(Symbol.Slash)) {
                // Division by zero records no error; the double result becomes infinity or NaN.
                value /= factor();
            } else {
                break;
            }
        }

        return value;
    }


    double factor() {
        double value = 0;

        if (accept(Symbol.Word)) {
            value = function();
        } else if (accept(Symbol.Number)) {
            value = tokenizer.nval;
        } else if (accept(Symbol.LeftParen)) {
            // recurse
            value = expression();
            expect(Symbol.RightParen);
        } else {
            // Nothing is consumed here, so the caller sees the same token next.
            error("Expected a word a number or a parenthesis for factor.");
        }

        return value;
    }
    double function() {
        String identifier = tokenizer.sval;
        double value = 0;

        // it is either a function call or variable
        if (accept(Symbol.LeftParen)) {
            // A word and a colon right after the paren mean a range of lines, as in f(a:b).
            // Anything else is a comma-separated list of expressions.
            if (lookAhead(Symbol.Word,Symbol.Colon)) {
                value = rangeArgument(identifier);
            } else {
                value = expressionList(identifier);
            }
                     
        } else {
            value = evaluator.evaluateVariable(identifier);
        }

        return value;
    }

    /**
     * Reads word, colon, word and closing paren, advancing past each. The two words are passed on
     * as line names.
     */
    double rangeArgument(String functionName) {
        String begin = tokenizer.sval;

        nextToken();
        expect(Symbol.Colon);
        nextToken();
        expect(Symbol.Word);

        String end = tokenizer.sval;

        nextToken();
        expect(Symbol.RightParen);
        nextToken();
        

        return evaluator.evaluateRangeFunction(functionName,begin,end);
    }

    double expressionList(String functionName) {        
        ArrayList<Double> values = new ArrayList<Double>();
        
        // This loops until ')', so f() passes an empty array.
        while (!accept(Symbol.RightParen)) {
            values.add(expression());

            while (accept(Symbol.Comma)) {
                values.add(expression());
            }
        }

        double []args = new double[values.size()];
        
        for (int i = 0; i < values.size(); i++) {
            args[i] = values.get(i);
        }

        return evaluator.evaluateFunction(functionName,args);
    }

}
