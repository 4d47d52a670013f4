/*
 * Evaluates a script node by its kind code, giving Integer, Double, Boolean, text or NullValue
 * results. Variables and functions are kept in the context's tables; member access and method
 * calls go through Scriptable and Dispatchable. return throws a ThrownValue, and loops end on any
 * exception that BreakSignal counts as a break.
 */
package app.ui;

import app.core.BreakSignal;
import app.core.Expression;
import app.core.Scriptable;
import app.uclient.Main.UMidlet;

import java.util.Enumeration;

/**
 * The script nodes that have no class of their own: values, variables, calls, operators, if, the
 * loops, functions and return. The type id is the Parser's code of the kind.
 */
public final class Node extends Expression
{
    public Node(int typeId, Object value, Expression[] args)
    {
        super(typeId);
        this.value = value;
        this.args = args;
    }

    public final Object evaluate(Context context)
    {
        switch (typeId)
        {
        case Parser.NUMBER:
            return value;

        case Parser.IDENT:
            {
                Object found = context.variables.get(value);
                if (found == null)
                    throw new IllegalArgumentException("no variable " + value);
                return found;
            }

        case Parser.ASSIGN:
            {
                Object result = args[0].evaluate(context);
                // A null result is stored as NullValue so the variable stays defined, since IDENT
                // treats a missing entry as an error; the raw result is still returned.
                context.variables.put(value, result == null ? NullValue.instance : result);
                return result;
            }

        case Parser.MEMBER:
            {
                Object found = ((Scriptable) subject.evaluate(context)).get(value);
                return found == null ? NullValue.instance : found;
            }

        case Parser.CALL:
            return context.call((String) value, args);

        case Parser.METHOD:
            // The method id is the name's hash code, as Dispatchable expects.
            return ((Dispatchable) subject.evaluate(context)).invoke(context, (String) value, value.hashCode(), args);

        case Parser.IF:
            if (isTrue(args[0].evaluate(context)))
                args[1].evaluate(context);
            else if (args.length > 2)
                args[2].evaluate(context);
            return NullValue.instance;

        case Parser.LOOP_BODY:
        case Parser.EACH_BODY:
            // A break anywhere in the body leaves the loop.
            try
            {
                if (typeId == Parser.LOOP_BODY)
                {
                    // Parts: init, test, step, body.
                    for (args[0].evaluate(context); isTrue(args[1].evaluate(context)); args[2].evaluate(context))
                        args[3].evaluate(context);
                }
                else
                {
                    // Parts: name node, table, body; each key is bound to the name in the
                    // Hashtable's enumeration order, which is unspecified.
                    Enumeration keys = ((TableObject) args[1].evaluate(context)).getTable().keys();
                    while (keys.hasMoreElements())
                    {
                        context.variables.put(((Node) args[0]).value, keys.nextElement());
                        args[2].evaluate(context);
                    }
                }
            }
            catch (RuntimeException e)
            {
                // Any other runtime exception goes on up unchanged.
                if (!BreakSignal.isBreak(e))
                    throw e;
            }
            return NullValue.instance;

        case Parser.FUNCTION:
            // Only registers this node under its name; nothing in it runs here.
            context.functions.put(value, this);
            return NullValue.instance;

        case Parser.RETURN:
            {
                ThrownValue result = new ThrownValue();
                result.isReturn = true;
                // With no expression the return value is NullValue.
                result.value = args.length == 0 ? NullValue.instance : args[0].evaluate(context);
                throw result;
            }

        case Parser.NOT:
            return UMidlet.getBoolean(!isTrue(args[0].evaluate(context)));

        case Parser.NEGATE:
            {
                Object operand = args[0].evaluate(context);
                if (operand instanceof Integer)
                    return UMidlet.getInteger(-((Integer) operand).intValue());
                // Any non-Integer operand is cast to Double, so negating text throws
                // ClassCastException.
                return new Double(-((Double) operand).doubleValue());
            }

        case Parser.AND:
            // Java's && and || skip the right side once the left decides.
            return UMidlet.getBoolean(isTrue(args[0].evaluate(context)) && isTrue(args[1].evaluate(context)));

        case Parser.OR:
            return UMidlet.getBoolean(isTrue(args[0].evaluate(context)) || isTrue(args[1].evaluate(context)));

        default:
            return binary(typeId, args[0].evaluate(context), args[1].evaluate(context));
        }
    }

    static boolean isTrue(Object value)
    {
        // Only false, integer 0, null and NullValue are false; Double 0.0 and empty text count as
        // true.
        if (value instanceof Boolean)
            return ((Boolean) value).booleanValue();
        if (value instanceof Integer)
            return ((Integer) value).intValue() != 0;
        return value != null && value != NullValue.instance;
    }

    /**
     * Integers stay integers; a decimal on either side gives a decimal; + with a non-number joins
     * the two as text.
     */
    private static Object binary(int operator, Object left, Object right)
    {
        if (operator == Parser.EQUAL || operator == Parser.NOT_EQUAL)
        {
            // Equals is tried both ways; Integer 1 and Double 1.0 are unequal since their classes
            // differ.
            boolean same = left == null ? right == null : left.equals(right) || right != null && right.equals(left);
            return UMidlet.getBoolean(same == (operator == Parser.EQUAL));
        }
        if (operator == Parser.PLUS && !(left instanceof Number && right instanceof Number))
            return new StringValue(String.valueOf(left) + right);
        boolean integers = left instanceof Integer && right instanceof Integer;
        double x = ((Number) left).doubleValue();
        double y = ((Number) right).doubleValue();
        double result;
        switch (operator)
        {
        case Parser.PLUS:
            result = x + y;
            break;
        case Parser.MINUS:
            result = x - y;
            break;
        case Parser.TIMES:
            result = x * y;
            break;
        case Parser.DIVIDE:
            // Integer division and remainder truncate toward zero: 7 / 2 is 3, -7 % 2 is -1; a
            // zero divisor throws ArithmeticException.
            result = integers ? (double) ((int) x / (int) y) : x / y;
            break;
        case Parser.MODULO:
            result = integers ? (double) ((int) x % (int) y) : x % y;
            break;
        case Parser.LESS:
            return UMidlet.getBoolean(x < y);
        case Parser.LESS_EQUAL:
            return UMidlet.getBoolean(x <= y);
        case Parser.GREATER:
            return UMidlet.getBoolean(x > y);
        // GREATER_EQUAL and any other code end here.
        default:
            return UMidlet.getBoolean(x >= y);
        }
        // Integer results go through double and are cast back, so 2147483647 + 1 gives 2147483647.
        return integers ? (Object) UMidlet.getInteger((int) result) : new Double(result);
    }

    /**
     * The literal, or the variable, member, function or method name, depending on the kind.
     */
    Object value;
    Expression[] args;
    /**
     * The object expression of MEMBER and METHOD nodes.
     */
    Expression subject;
}
