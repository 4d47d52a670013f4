/*
 * Builds an Expression tree from script text with two stacks: tokens holds finished values and
 * words, stack holds pending operators and the markers of open brackets, blocks and statements.
 * Each marker also sits in tokens, so when it closes, collect takes everything above it as its
 * parts and removes it. The Tokenizer turns words into tokens and calls back through the static
 * helpers to push operators, set keyword flags and switch expectingValue. Operators are reduced by
 * precedence, and a finished statement closes the constructs waiting for it.
 */
package app.ui;

import app.core.BreakSignal;
import app.core.Expression;
import app.core.FieldAssign;
import app.uclient.Main.UMidlet;

import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

/**
 * Turns a script into an Expression tree in one pass over its characters. The Tokenizer collects
 * the words; values wait in tokens, operators and the markers of open constructs on stack. A
 * marker stands in both, so that the values above it in tokens are its parts.
 */
public final class Parser
{
    static final int IDENT = 0, TEXT = 1, NUMBER = 38;
    static final int PAREN = 10, CALL = 11, BLOCK = 12, FUNCTION = 13, FUNCTION_BODY = 14, LOOP = 16,
        LOOP_BODY = 17, IF_TEST = 18, IF = 19, CLOSE_IF = 20, ELSE = 21, RETURN = 22, BREAK = 23, SYNC = 24,
        SYNC_BODY = 25, EACH_BODY = 26, EACH = 29, IN = 30;
    static final int ASSIGN = 40, OR = 41, AND = 42, EQUAL = 43, NOT_EQUAL = 44, LESS = 45, LESS_EQUAL = 46,
        GREATER = 47, GREATER_EQUAL = 48, PLUS = 49, MINUS = 50, TIMES = 51, DIVIDE = 52, MODULO = 53, NOT = 54,
        NEGATE = 55, MEMBER = 56, THROW = 57, METHOD = 58;

    // The operators by code - 40, and their precedence; throw binds loosest.
    private static final String[] OPERATORS = { "=", "||", "&&", "==", "!=", "<", "<=", ">", ">=", "+", "-", "*", "/", "%", "!", "-", "." };
    /**
     * One digit per code from 40, higher binds tighter: = 1, || 2, && 3, every comparison 4, + and
     * - 5, * / % 6, ! and unary minus 7, member access 8, throw 0.
     */
    private static final String PRECEDENCE = "123444444556667780";

    /**
     * Keyword tokens share the markers' precedence -1, so reduce never applies them.
     */
    public static final Token elseToken = new Token("else", ELSE, -1);
    public static final Token breakToken = new Token("break", BREAK, -1);
    public static final Token returnToken = new Token("return", RETURN, -1);
    public static final Token inToken = new Token("in", EACH, -1);

    public Parser()
    {
        // throw starts as a cached word with precedence 0; setExpectingValue turns it into a
        // prefix operator.
        cache.put("throw", new Token("throw", THROW, 0));
    }

    public final Block parse(String source)
    {
        int n = source.length();
        for (int i = 0; i < n; i++)
        {
            char c = source.charAt(i);
            int length = tokenizer.getLength();
            // A dot joins the word only if the word began with a digit: 3.14 stays one number,
            // while a.b splits into a, the member operator and b.
            if (Character.isLetterOrDigit(c) || c == '_' || c == '.' && length > 0 && Character.isDigit(source.charAt(i - length)))
            {
                tokenizer.append(c);
                continue;
            }
            tokenizer.emitToken(0, false);
            // A word held back by a pending if is let out at the next blank too.
            if (c <= ' ' && tokenizer.getLength() == 0)
                continue;
            tokenizer.flushIfReady(0);
            if (c == '\'')
                i = readString(source, i);
            else if (c > ' ')
                i = punctuation(source, i, c);
        }
        tokenizer.emitToken(0, false);
        tokenizer.flushIfReady(0);
        // The last statement needs no ;, and any construct still open is reported by its code.
        endStatement();
        if (!stack.empty())
            throw new IllegalArgumentException("unclosed " + ((Token) stack.peek()).typeCode);
        return new Block(collect(null));
    }

    private int readString(String source, int i)
    {
        while (source.charAt(++i) != '\'')
        {
            // A backslash is kept along with the next character, so an escaped quote does not end
            // the text; the pair is not decoded here. An unclosed quote makes charAt throw at the
            // end.
            if (source.charAt(i) == '\\')
                tokenizer.append(source.charAt(i++));
            tokenizer.append(source.charAt(i));
        }
        if (tokenizer.getLength() > 0)
        {
            tokenizer.emitToken(TEXT, true);
        }
        else
        {
            // The tokenizer has nothing to emit for '', so the empty text is pushed as a finished
            // value.
            tokens.push(new StringValue(""));
            expectingValue = false;
        }
        return i;
    }

    private int punctuation(String source, int i, char c)
    {
        switch (c)
        {
        case '(':
            // A keyword just read decides what its ( opens; otherwise ( groups where a value is
            // expected and starts a call after one.
            if (inIf)
                open(IF_TEST);
            else if (inFor)
                open(LOOP);
            else if (inSynchronized)
                open(SYNC);
            else if (inFunction)
                open(FUNCTION);
            else if (expectingValue)
                open(PAREN);
            else
            {
                // Member access is applied first, so in a.b(x) the callee is the MEMBER node that
                // close turns into a method call.
                reduce(8);
                open(CALL);
            }
            inIf = inFor = inSynchronized = inFunction = false;
            return i;
        case ')':
            close();
            return i;
        case '{':
            open(BLOCK);
            return i;
        case '}':
            {
                endStatement();
                Token marker = (Token) stack.pop();
                // Any other open marker here, such as an unclosed (, is an error.
                if (marker.typeCode != BLOCK)
                    throw new IllegalArgumentException("unexpected }");
                tokens.push(new Block(collect(marker)));
                // The block may be the body an if, loop, sync or function marker waits for.
                completeStatement();
                return i;
            }
        case ';':
            endStatement();
            return i;
        case ',':
            // Finishes one argument; reduce stops at the call's marker.
            reduce(0);
            expectingValue = true;
            return i;
        }
        int code = -1;
        for (int k = 0; k < OPERATORS.length; k++)
        {
            // Longest match wins, so <= is not read as <; of the two minus entries the first,
            // MINUS, is kept and turned into NEGATE where a value is expected, as in a - -b.
            if (source.startsWith(OPERATORS[k], i) && (code < 0 || OPERATORS[k].length() > OPERATORS[code - 40].length()))
                code = 40 + k;
        }
        if (code < 0)
            throw new IllegalArgumentException("unexpected " + c);
        i += OPERATORS[code - 40].length() - 1;
        pushOperator(this, code == MINUS && expectingValue ? NEGATE : code);
        return i;
    }

    private void open(int code)
    {
        // A marker's precedence -1 stops reduce, so operators inside never reach past it.
        Token marker = new Token(null, code, -1);
        stack.push(marker);
        tokens.push(marker);
        expectingValue = true;
    }

    private void close()
    {
        reduce(0);
        Token marker = (Token) stack.pop();
        switch (marker.typeCode)
        {
        case PAREN:
            tokens.push(collect(marker)[0]);
            break;
        case CALL:
            {
                Expression[] arguments = collect(marker);
                // The value under the call's marker is the callee: a name token makes a function
                // call, a MEMBER node a method call on its subject.
                Object callee = tokens.pop();
                if (callee instanceof Token)
                {
                    tokens.push(new Node(CALL, ((Token) callee).text, arguments));
                }
                else
                {
                    Node call = new Node(METHOD, ((Node) callee).value, arguments);
                    call.subject = ((Node) callee).subject;
                    tokens.push(call);
                }
                break;
            }
        case IN:
            // for (name in value): the loop's marker in tokens now waits for the body.
            stack.pop();
            for (int k = tokens.size() - 1; ; k--)
            {
                if (tokens.elementAt(k) instanceof Token && ((Token) tokens.elementAt(k)).typeCode == LOOP)
                {
                    marker = (Token) tokens.elementAt(k);
                    break;
                }
            }
            marker.typeCode = EACH_BODY;
            stack.push(marker);
            expectingValue = true;
            return;
        case IF_TEST:
        case LOOP:
        case SYNC:
        case FUNCTION:
            // The head is read: the marker now waits for the body.
            marker.typeCode++;
            stack.push(marker);
            expectingValue = true;
            return;
        default:
            throw new IllegalArgumentException("unexpected )");
        }
        // A closed group or call is a value, so what follows is read as infix.
        expectingValue = false;
    }

    private void endStatement()
    {
        reduce(0);
        int code = stack.empty() ? -1 : ((Token) stack.peek()).typeCode;
        if (code == LOOP)
        {
            // A ; between the parts of a for head.
            expectingValue = true;
            return;
        }
        if (code == RETURN || code == BREAK)
        {
            stack.pop();
            tokens.push(code == BREAK ? (Object) new BreakSignal(0)
                : new Node(RETURN, null, expectingValue ? new Expression[0] : new Expression[] { expr(tokens.pop()) }));
        }
        else if (expectingValue)
        {
            // Nothing was read since the last statement, as in ;; or a ; after }, so nothing ends.
            return;
        }
        expectingValue = true;
        completeStatement();
    }

    /**
     * A statement is complete: it may end the construct that waits for it. An if waits for a
     * possible else; the next word that is not else closes it.
     */
    private void completeStatement()
    {
        while (!stack.empty())
        {
            Token marker = (Token) stack.peek();
            switch (marker.typeCode)
            {
            case IF:
                operatorPending = true;
                return;
            case ELSE:
                stack.pop();
                // The else marker is dropped and the if marker beneath it collects test,
                // then-branch and else-branch; looping lets a construct whose body this was close
                // too.
                tokens.push(new Node(IF, null, collect((Token) stack.pop())));
                break;
            case LOOP_BODY:
            case EACH_BODY:
                stack.pop();
                tokens.push(new Node(marker.typeCode, null, collect(marker)));
                break;
            case SYNC_BODY:
                {
                    stack.pop();
                    Expression[] parts = collect(marker);
                    tokens.push(new SyncNode(0, parts[1], parts[0]));
                    break;
                }
            case FUNCTION_BODY:
                {
                    stack.pop();
                    Expression[] parts = collect(marker);
                    // The name was read before the ( and lies just under the marker; the parts are
                    // the parameters followed by the body.
                    tokens.push(new Node(FUNCTION, ((Token) tokens.pop()).text, parts));
                    break;
                }
            default:
                return;
            }
        }
    }

    private void closeIf()
    {
        // A break token already on top is set aside while the ifs beneath close, then put back.
        Object held = stack.peek() == breakToken ? stack.pop() : null;
        do
        {
            tokens.push(new Node(IF, null, collect((Token) stack.pop())));
            completeStatement();
        }
        while (!stack.empty() && ((Token) stack.peek()).typeCode == IF);
        if (held != null)
            stack.push(held);
    }

    private void reduce(int min)
    {
        // Applies operators of precedence min or more; markers and keyword tokens at -1 always
        // stop it, so min 0 clears operators down to the nearest marker.
        while (!stack.empty() && ((Token) stack.peek()).precedence >= min)
            apply((Token) stack.pop());
    }

    private void apply(Token operator)
    {
        int code = operator.typeCode;
        Expression right = expr(tokens.pop());
        if (code == THROW)
        {
            tokens.push(new ThrowNode(0, right));
            return;
        }
        if (code == NOT || code == NEGATE)
        {
            tokens.push(new Node(code, null, new Expression[] { right }));
            return;
        }
        Object left = tokens.pop();
        if (code == ASSIGN && left instanceof Node && ((Node) left).typeId == MEMBER)
        {
            // a.b = v becomes a FieldAssign on a's value; any other left side must be a name
            // token.
            tokens.push(new FieldAssign(0, ((Node) left).subject, (String) ((Node) left).value, right));
        }
        else if (code == ASSIGN)
        {
            tokens.push(new Node(ASSIGN, ((Token) left).text, new Expression[] { right }));
        }
        else if (code == MEMBER)
        {
            // The right side of . is a name node whose value is the field name.
            Node member = new Node(MEMBER, ((Node) right).value, null);
            member.subject = expr(left);
            tokens.push(member);
        }
        else
        {
            tokens.push(new Node(code, null, new Expression[] { expr(left), right }));
        }
    }

    private static Expression expr(Object item)
    {
        if (!(item instanceof Token))
            return (Expression) item;
        Token token = (Token) item;
        if (token.typeCode == TEXT)
            return new StringValue(0, token.text);
        return new Node(token.typeCode, token.typeCode == NUMBER ? token.value : token.text, null);
    }

    /**
     * Takes the values above marker out of tokens, and marker with them; all values for null.
     */
    private Expression[] collect(Token marker)
    {
        // Example: tokens x, M, a, b with marker M give a and b and leave x; lastIndexOf finds the
        // newest copy of the marker.
        int start = marker == null ? 0 : tokens.lastIndexOf(marker) + 1;
        Expression[] items = new Expression[tokens.size() - start];
        for (int k = 0; k < items.length; k++)
            items[k] = expr(tokens.elementAt(start + k));
        tokens.setSize(Math.max(start - 1, 0));
        return items;
    }

    static boolean isOperatorPending(Parser parser)
    {
        return parser.operatorPending;
    }

    static void setOperatorPending(Parser parser, boolean pending)
    {
        parser.operatorPending = pending;
    }

    /**
     * Pushes an operator, after the ones that bind at least as tightly. CLOSE_IF closes the
     * pending if; IN marks the head of a for-in loop.
     */
    static void pushOperator(Parser parser, int code)
    {
        if (code == CLOSE_IF)
        {
            parser.closeIf();
            return;
        }
        if (code == IN)
        {
            parser.stack.push(new Token("in", IN, -1));
            return;
        }
        int precedence = PRECEDENCE.charAt(code - 40) - '0';
        if (code != NOT && code != NEGATE)
            parser.reduce(code == ASSIGN ? precedence + 1 : precedence);
        parser.stack.push(new Token(OPERATORS[code - 40], code, precedence));
        parser.expectingValue = true;
    }

    static void pushToken(Parser parser, Token token)
    {
        parser.stack.push(token);
    }

    static Vector tokens(Parser parser)
    {
        return parser.tokens;
    }

    static Stack stack(Parser parser)
    {
        return parser.stack;
    }

    static Parser tokenCache(Parser parser)
    {
        return parser;
    }

    final Object lookup(char[] word, int length)
    {
        return cache.get(new String(word, 0, length));
    }

    final void store(char[] word, int length, Token token)
    {
        cache.put(new String(word, 0, length), token);
    }

    /**
     * 1 for an integer, 2 for a decimal, 0 for any other word.
     */
    static int numberKind(char[] word, int length)
    {
        int kind = 1;
        for (int i = 0; i < length; i++)
        {
            // 12 gives 1, 1.5 and 5. give 2, while .5 and 1.2.3 give 0 because a leading or second
            // dot fails the digit check.
            if (word[i] == '.' && kind == 1 && i > 0)
                kind = 2;
            else if (word[i] < '0' || word[i] > '9')
                return 0;
        }
        return kind;
    }

    static Object parseInteger(Parser parser, char[] word, int length)
    {
        return UMidlet.getInteger(Integer.parseInt(new String(word, 0, length)));
    }

    static Object parseDecimal(Parser parser, char[] word, int length)
    {
        return Double.valueOf(new String(word, 0, length));
    }

    /**
     * After a value the next ( is a call and - subtracts. throw, found in the cache, turns from a
     * value into a prefix operator.
     */
    static void setExpectingValue(Parser parser, boolean expecting)
    {
        Stack tokens = parser.tokens;
        // When a value ends and the value on top is throw, it moves to stack as a prefix operator
        // and a value is still expected.
        if (!expecting && tokens.peek() instanceof Token && ((Token) tokens.peek()).typeCode == THROW)
        {
            parser.stack.push(tokens.pop());
            expecting = true;
        }
        parser.expectingValue = expecting;
    }

    static void setInFunction(Parser parser, boolean on)
    {
        parser.inFunction = on;
    }

    static void setInIf(Parser parser, boolean on)
    {
        parser.inIf = on;
    }

    static void setInFor(Parser parser, boolean on)
    {
        parser.inFor = on;
    }

    static void setInSynchronized(Parser parser, boolean on)
    {
        parser.inSynchronized = on;
    }

    /**
     * const name = value declares like a plain assignment.
     */
    static void setInConst(Parser parser, boolean on)
    {
    }

    private final Stack tokens = new Stack();
    private final Stack stack = new Stack();
    private final Hashtable cache = new Hashtable();
    private final Tokenizer tokenizer = new Tokenizer(this);
    private boolean operatorPending;
    /**
     * True at the start of an expression; decides between unary and binary minus and between
     * grouping and a call.
     */
    private boolean expectingValue = true;
    private boolean inFunction;
    private boolean inIf;
    private boolean inFor;
    private boolean inSynchronized;
}
