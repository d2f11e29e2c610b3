/*
 * Evaluates arithmetic formulas by recursive descent, computing the value while parsing instead of
 * building a tree. expression handles sums and one leading sign, term handles products and
 * quotients, and factor handles numbers, parenthesised sub-expressions and names. A name followed
 * by '(' is a function call, taking either a range such as a:b or a list of expressions; any other
 * name is a variable, and every name is resolved through the FormulaEvaluator. All methods share
 * the tokenizer's current token, which accept, expect, nextToken and lookAhead read and move, and
 * syntax problems are appended to errors instead of thrown, so a value always comes back.
 */
package gub.plugins.game.fne.econ;

import java.io.IOException;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.ListIterator;

public class EconomicFormulaEngine {
    /**
     * Holds the current token in ttype, sval and nval; each parse method inspects it before
     * advancing, and restoreToken overwrites these fields directly when replaying pushed-back
     * tokens.
     */
    StreamTokenizer tokenizer;

    /**
     * Each constant carries the ttype StreamTokenizer reports for it: the TT_ constants for word,
     * number, end of file and end of line, and the character code itself for single ordinary
     * characters.
     */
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

    /**
     * Problems are appended in the order found and never cleared, so a non-empty list after
     * parsing means the returned value may be built from zeros substituted for bad factors.
     */
    ArrayList<String> errors = new ArrayList<String>();
    FormulaEvaluator evaluator;
    // tokens handed back by lookAhead, each held as {ttype, sval, nval}
    private final ArrayDeque<Object[]> pushedBack = new ArrayDeque<Object[]>();

    public EconomicFormulaEngine(String s,FormulaEvaluator evaluator) {
        this.evaluator = evaluator;
        // No token is read here; nextToken must be called once before expression(), otherwise
        // ttype is still TT_NOTHING and the first factor records an error.
        tokenizer = new StreamTokenizer(new StringReader(s));
        // StreamTokenizer treats '/' as a comment start and '-' as part of a number by default;
        // making both ordinary lets them arrive as the Slash and Minus operators, so "3-2" is 3,
        // minus, 2.
        tokenizer.ordinaryChar('/');
        tokenizer.ordinaryChar('-');
        // Makes underscores part of words so names such as prev_income stay one Word token.
        tokenizer.wordChars('_', '_');

    }

    public ListIterator<String> errors() {
        return errors.listIterator();
    }

    void error(String s) {
        errors.add(s);
    }

    /**
     * Tokens handed back by lookAhead are replayed first, in queue order, before anything new is
     * read from the string.
     */
    void nextToken() {
        if (!pushedBack.isEmpty()) {
            restoreToken(pushedBack.pollFirst());
            return;
        }
        try {
            tokenizer.nextToken();
        }
        catch (IOException ioe) {
            error("An IO error occurred reading the next token.");
            ioe.printStackTrace();
        }
    }

    /**
     * Consumes the current token only when it matches; on a mismatch nothing moves, so callers can
     * try several symbols in turn.
     */
    boolean accept(Symbol s) {
        if (tokenizer.ttype == s.tokenType()) {
            nextToken();
            return true;
        }

        return false;
    }

    /**
     * Unlike accept, this never advances, so callers must call nextToken themselves after a
     * successful check.
     */
    boolean expect(Symbol s) {
        if (tokenizer.ttype == s.tokenType()) {
            return true;
        }

        error("Expected token " + s);
        return false;
    }

    private Object[] currentToken() {
        return new Object[] {tokenizer.ttype, tokenizer.sval, tokenizer.nval};
    }

    private void restoreToken(Object[] token) {
        tokenizer.ttype = (Integer) token[0];
        tokenizer.sval = (String) token[1];
        tokenizer.nval = (Double) token[2];
    }

    /** checks whether the next tokens match the given symbols, then pushes them back */
    boolean lookAhead(Symbol... args) {
        // Every matched token is recorded and consumed so the following one can be compared;
        // nothing is consumed once lookAhead returns.
        int tokensAdvanced = 0;
        ArrayList<Object[]> seen = new ArrayList<Object[]>();

        boolean success = true;
        for (Symbol s : args) {
            if (tokenizer.ttype != s.tokenType()) {
                success = false;
                break;
            }

            seen.add(currentToken());
            nextToken();
            tokensAdvanced++;
        }

        // Example: current token a, then ':' and b with lookAhead(Word, Colon). seen becomes [a,
        // :, b]; b and then ':' are added to the front, giving the queue [:, b], and a is restored
        // as the current token, so parsing resumes exactly where it was.
        if (tokensAdvanced > 0) {
            seen.add(currentToken());
            for (int i = seen.size() - 1; i > 0; i--) {
                pushedBack.addFirst(seen.get(i));
            }
            restoreToken(seen.get(0));
        }

        return success;
    }

    /**
     * A sign is accepted only here at the start, so a sign after '*' or '/' reaches factor and is
     * reported as an error. Parsing stops at the first token that is not '+' or '-', leaving any
     * trailing input unread and unreported.
     */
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

    /**
     * Operators apply left to right, so 8/2*2 gives 8; division is plain double division, so
     * dividing by zero gives an infinity or NaN rather than an exception.
     */
    double term() {
        double value = factor();

        while (true) {
            if (accept(Symbol.Star)) {
                value *= factor();
            } else if (accept(Symbol.Slash)) {
                value /= factor();
            } else {
                break;
            }
        }

        return value;
    }


    double factor() {
        double value = 0;
        // The word must be captured before accept, because accept advances the tokenizer and
        // replaces sval with the next token's value.
        String word = tokenizer.sval;

        if (accept(Symbol.Word)) {
            value = function(word);
        } else if (accept(Symbol.Number)) {
            value = tokenizer.nval;
        } else if (accept(Symbol.LeftParen)) {
            // recurse
            value = expression();
            // A missing ')' is recorded as an error but the value of the inner expression is still
            // returned.
            if (expect(Symbol.RightParen)) {
                nextToken();
            }
        } else {
            error("Expected a word a number or a parenthesis for factor.");
        }

        return value;
    }
    double function(String identifier) {
        double value = 0;

        // it is either a function call or variable
        if (accept(Symbol.LeftParen)) {
            // Both the word and the colon are checked without consuming them, so if only the word
            // matches, it is still the current token when expressionList parses it as an ordinary
            // expression.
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
     * Starts with the beginning word as the current token, as lookAhead left it; each expect only
     * records a mismatch, and the tokens are skipped anyway.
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
        
        // Arguments are read until ')' is accepted; "sum()" gives an empty array, and "sum(1,2)"
        // gives [1, 2]. Arguments separated only by whitespace are also taken, since the outer
        // loop simply parses another expression.
        while (!accept(Symbol.RightParen)) {
            int errorCount = errors.size();
            values.add(expression());

            while (accept(Symbol.Comma)) {
                values.add(expression());
            }

            // Stops when this pass added errors, such as reaching end of input before ')', where
            // factor keeps failing without advancing and the loop would otherwise never end.
            if (errors.size() > errorCount) {
                break;
            }
        }

        double []args = new double[values.size()];
        
        for (int i = 0; i < values.size(); i++) {
            args[i] = values.get(i);
        }

        return evaluator.evaluateFunction(functionName,args);
    }

}
