package com.ralvivio.v1.firearm.part;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A parsed formula over {@code x}: either {@code y = expr} or
 * {@code if (x op k) then y = expr else y = expr end}, where {@code op} is one of {@code >=, >, <=, <} and each
 * branch is linear ({@code x}, {@code x±k}, {@code x*k}, {@code k*x} or {@code k}), stored as a slope and an offset.
 *
 * @param conditional {@code false}: the THEN slope and offset apply to every input. {@code true}: THEN applies when
 *                    {@code x} compares to {@code threshold} as {@code greater} and {@code orEqual} say, else ELSE.
 */
public record Formula(String source, boolean conditional, boolean greater, boolean orEqual,
                      float threshold, float thenSlope, float thenOffset,
                      float elseSlope, float elseOffset) {

    /** The identity formula {@code y = x}. */
    public static final Formula IDENTITY =
            new Formula("y = x", false, false, false, 0f, 1f, 0f, 1f, 0f);

    // conditional form: if (x op k) then y = ... else y = ... end
    private static final Pattern IF = Pattern.compile(
            "\\s*if\\s*\\(\\s*x\\s*(>=|>|<=|<)\\s*([0-9]+(?:\\.[0-9]+)?)\\s*\\)\\s*"
                    + "then\\s*y\\s*=\\s*(.+?)\\s+else\\s+y\\s*=\\s*(.+?)\\s+end\\s*");

    private static final Pattern PLAIN = Pattern.compile("\\s*y\\s*=\\s*(.+?)\\s*");

    // branch shapes: x+k / x-k, x*k / k*x, a constant k, and bare x
    private static final Pattern ADD = Pattern.compile("x\\s*([+-])\\s*([0-9]+(?:\\.[0-9]+)?)");
    private static final Pattern TIMES = Pattern.compile(
            "x\\s*\\*\\s*([0-9]+(?:\\.[0-9]+)?)|([0-9]+(?:\\.[0-9]+)?)\\s*\\*\\s*x");
    private static final Pattern CONST = Pattern.compile("([0-9]+(?:\\.[0-9]+)?)");
    private static final Pattern BARE = Pattern.compile("x");

    /**
     * Parses one formula, or throws {@link IllegalArgumentException} describing why it is not one of the accepted
     * forms.
     */
    public static Formula parse(String expression) {
        if (expression == null) {
            throw new IllegalArgumentException("formula is missing");
        }
        // The conditional form is tried first, so input that starts with "if" is never read as a
        // plain formula.
        Matcher ifm = IF.matcher(expression);
        if (ifm.matches()) {
            float[] then = linear(ifm.group(3), expression);
            float[] otherwise = linear(ifm.group(4), expression);
            // The operator sets two flags: ">" and ">=" set greater, and "=" at the end sets
            // orEqual. For example, "<=" gives greater=false and orEqual=true.
            return new Formula(expression, true, ifm.group(1).startsWith(">"), ifm.group(1).endsWith("="),
                    Float.parseFloat(ifm.group(2)), then[0], then[1], otherwise[0], otherwise[1]);
        }
        Matcher plain = PLAIN.matcher(expression);
        if (plain.matches()) {
            float[] only = linear(plain.group(1), expression);
            // For the plain form, the ELSE values copy the THEN values, so apply gives the same
            // result whichever branch it would take.
            return new Formula(expression, false, false, false, 0f, only[0], only[1], only[0], only[1]);
        }
        throw new IllegalArgumentException("formula is not one of the forms this reads: " + expression);
    }

    // one branch body {x, x±k, x*k, k*x, k} to {slope, offset}; anything else is refused
    private static float[] linear(String branch, String formula) {
        // The threshold and constants have no sign, so negative values appear only as x-k. A lone
        // negative constant such as "-3" is refused.
        String expr = branch.trim();
        if (BARE.matcher(expr).matches()) {
            return new float[]{1f, 0f};
        }
        // The order of these checks matters: BARE must be tested before CONST, and ADD before
        // CONST. Every pattern needs a full match, so "x+2" never counts as a constant.
        Matcher add = ADD.matcher(expr);
        if (add.matches()) {
            float k = Float.parseFloat(add.group(2));
            return new float[]{1f, "-".equals(add.group(1)) ? -k : k};
        }
        Matcher times = TIMES.matcher(expr);
        if (times.matches()) {
            // Exactly one group is set, depending on which side of "*" holds the number. For
            // example, "2*x" and "x*2" both give slope 2 and offset 0.
            String k = times.group(1) != null ? times.group(1) : times.group(2);
            return new float[]{Float.parseFloat(k), 0f};
        }
        Matcher constant = CONST.matcher(expr);
        if (constant.matches()) {
            return new float[]{0f, Float.parseFloat(expr)};
        }
        throw new IllegalArgumentException(
                "expression is not x, x\u00b1k, x*k, k*x or k: " + branch + " in " + formula);
    }

    /** Evaluates the formula at {@code x}. */
    public float apply(float x) {
        if (!conditional) {
            return thenSlope * x + thenOffset;
        }
        // With "x >= 10", an input of 10 takes THEN. With "x > 10", it takes ELSE.
        boolean takeThen = greater ? (orEqual ? x >= threshold : x > threshold)
                : (orEqual ? x <= threshold : x < threshold);
        return takeThen ? thenSlope * x + thenOffset : elseSlope * x + elseOffset;
    }

    /** True when this formula is unconditionally {@code y = x}. */
    public boolean isIdentityFormula() {
        // A conditional formula is never the identity, even if both of its branches are y = x.
        return !conditional && thenSlope == 1f && thenOffset == 0f;
    }

}
