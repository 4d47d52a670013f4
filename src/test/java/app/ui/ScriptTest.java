package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class ScriptTest
{
    private static Object run(String script)
    {
        return new Context(null).run(new Parser().parse(script));
    }

    private static Object thrown(String script)
    {
        try
        {
            run(script);
        }
        catch (ThrownValue thrown)
        {
            return thrown.value;
        }
        fail(script);
        return null;
    }

    @Test
    public void functionWithIfElseAndLoopReturnsItsValue()
    {
        String script = "function sum(n) { s = 0; for (i = 1; i <= n; i = i + 1) { if (i % 2 == 0) s = s + i * 10; else s = s + i; } return s; } return sum(5);";
        assertEquals(new Integer(1 + 20 + 3 + 40 + 5), run(script));
    }

    @Test
    public void forInWalksATableAndBreakLeavesLoops()
    {
        assertEquals(new Integer(6), run("t = table(); t.put('a', 1); t.put('b', 2); t.put('c', 3); s = 0; for (k in t) { s = s + t.get(k); } return s;"));
        assertEquals(new Integer(3), run("n = 0; for (i = 0; i < 10; i = i + 1) { if (i == 3) break; n = n + 1; } return n;"));
        assertEquals(new Integer(1), run("t = table(); t.put('a', 1); t.put('b', 2); n = 0; for (k in t) { n = n + 1; break; } return n;"));
    }

    @Test
    public void synchronizedConstAndAssignment()
    {
        assertEquals(new Integer(7), run("lock = table(); const base = 4; x = 1; synchronized (lock) { x = x + base + 2; } return x;"));
    }

    @Test
    public void throwEndsTheScriptWithItsValue()
    {
        assertEquals("stop 1", thrown("x = 1; throw 'stop ' + x; x = 2;").toString());
    }

    @Test
    public void fieldsOfATable()
    {
        assertEquals(new Integer(5), run("t = table(); t.x = 5; return t.x;"));
        assertEquals(new Integer(9), run("t = table(); t.put('y', 9); return t.get('y');"));
    }

    @Test
    public void stringMethodsAndTheirArray()
    {
        assertEquals("5|b-b-a|1|3|2|ell|e|104", run("s = 'hello'; r = 'a-a-a'.replaceAll('a', 'b');"
            + " return s.length() + '|' + r.substring(0, 3) + '-a|' + s.indexOfChar(101, 0) + '|' + s.lastIndexOf(108, 4)"
            + " + '|' + s.indexOf('ll', 0) + '|' + s.substring(1, 4) + '|' + s.charAt(1) + '|' + s.toInt();").toString());
        assertEquals("5 h z", run("a = 'hello'.toArray(); a.set(4, 'z'); return a.length() + ' ' + a.get(0) + ' ' + a.get(4);").toString());
        assertEquals("it's", run("return 'it\\'s';").toString());
    }

    @Test
    public void anIfClosesBeforeTheNextStatementAndOperatorsBind()
    {
        assertEquals(new Integer(13), run("n = 0; for (i = 0; i < 5; i = i + 1) { if (i == 1) n = n + 10; if (i == 3) break; n = n + 1; } return n;"));
        assertEquals(new Integer(0), run("n = 0; for (i = 0; i < 5; i = i + 1) { if (i == 2) n = 100; break; } return n;"));
        assertEquals(new Integer(2), run("x = 0; if (1 == 1) if (1 == 0) x = 1; else x = 2; return x;"));
        assertEquals(new Integer(20), run("if (1 == 0) x = 1; else if (1 == 1) x = 2; else x = 3; return x * 10;"));
        assertEquals(new Integer(21), run("function f(v) { if (v) return 1; return 2; } return f(0) * 10 + f(1);"));
        assertEquals(new Integer(15), run("return 2 + 3 * 4 - -1;"));
        assertEquals(new Double(4.0), run("return 7 / 2 + 0.5 * 2;"));
        assertEquals(Boolean.TRUE, run("return 1 < 2 && !(2 < 1) || 1 == 0;"));
        assertEquals("late", thrown("if (0 == 1) x = 1; throw 'late';").toString());
    }

    @Test
    public void timers() throws Exception
    {
        Context context = new Context(null);
        context.run(new Parser().parse("n = 0; m = 0; function once() { n = n + 1; } function tick() { m = m + 1; if (m == 3) t.stop(); }"
            + " setTimeout('once', 10); t = setInterval('tick', 10);"));
        Thread.sleep(400);
        assertEquals(new Integer(1), context.run(new Parser().parse("return n;")));
        assertEquals(new Integer(3), context.run(new Parser().parse("return m;")));
    }

    @Test
    public void mistakesFailWithAnError()
    {
        String[] wrong = { "x = 1; else x = 2;", "if (x) { x = 1;", "x = (1 + 2;", "x = 1 # 2;" };
        for (int i = 0; i < wrong.length; i++)
        {
            try
            {
                new Parser().parse(wrong[i]);
                fail(wrong[i]);
            }
            catch (RuntimeException expected)
            {
                assertTrue(wrong[i], !(expected instanceof ThrownValue));
            }
        }
    }
}
