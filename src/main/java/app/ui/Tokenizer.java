package app.ui;

/**
 * Collects the characters of one word for its Parser and turns them into tokens, keyword actions
 * or numbers.
 */
public final class Tokenizer
{
    private Tokenizer(Parser parent, byte totalSessions)
    {
        owner = parent;
        // The buffer starts at 256 chars; append doubles it when a word outgrows it.
        buffer = new char[256];
        length = 0;
        ready = true;
        keywordChecked = false;
    }
    
    Tokenizer(Parser parent)
    {
        this(parent, (byte) 0);
    }
    
    public final int getLength()
    {
        return length;
    }
    
    public final void clearPending()
    {
        ready = false;
    }
    
    /**
     * First closes any pending operator by pushing operator 20. It then emits only if chars were
     * appended since the last flush, and returns whether that happened.
     */
    public final boolean flushIfReady(int type)
    {
        if (Parser.isOperatorPending(owner))
        {
            Parser.pushOperator(owner, 20);
            Parser.setOperatorPending(owner, false);
        }
        
        boolean result = false;
        
        if (!ready)
        {
            ready = true;
            result = true;
        }
        
        if (result)
            emitToken(type, true);
        
        return result;
    }
    
    public final void emitToken(int type, boolean force)
    {
        // A keyword is consumed by checkKeyword, which clears the buffer, so no token is produced
        // for it.
        if (length > 0 && !checkKeyword())
        {
            // Without force, a pending operator defers emission and the buffer is kept for later.
            if (force || !Parser.isOperatorPending(owner))
            {
                // Type 1 words are kept verbatim and are never parsed as numbers or cached.
                if (type == 1)
                {
                    Parser.tokens(owner).addElement(new Token(new String(buffer, 0, length), type, 65535));
                }
                else
                {
                    // numberKind 1 means an integer and any other positive value a decimal. Both
                    // become type 38 tokens.
                    int meta = Parser.numberKind(buffer, length);
                    
                    if (meta > 0)
                    {
                        if (meta == 1)
                            Parser.tokens(owner).addElement(new Token(38, Parser.parseInteger(owner, buffer, length)));
                        else
                            Parser.tokens(owner).addElement(new Token(38, Parser.parseDecimal(owner, buffer, length)));
                    }
                    else
                    {
                        // Other words go through the token cache, so repeated identifiers share
                        // one Token.
                        Object cached = Parser.tokenCache(owner).lookup(buffer, length);
                        if (cached != null)
                        {
                            Parser.tokens(owner).addElement(cached);
                        }
                        else
                        {
                            Token token = new Token(new String(buffer, 0, length), type, 65535);
                            Parser.tokenCache(owner).store(buffer, length, token);
                            Parser.tokens(owner).addElement(token);
                        }
                    }
                }
                
                // The buffer is reset only after a token is actually emitted.
                length = 0;
                Parser.setExpectingValue(owner, false);
            }
        }
    }
    
    public final void append(char c)
    {
        if (length == buffer.length)
        {
            char[] grown = new char[length * 2];
            System.arraycopy(buffer, 0, grown, 0, length);
            buffer = grown;
        }
        buffer[length] = c;
        length++;
        // New input invalidates the previous keyword check and marks the word as not flushed.
        keywordChecked = false;
        ready = false;
    }
    
    private boolean matches(char[] arr, String str)
    {
        if (length != str.length())
            return false;
        
        for (int i = 0; i < length; i++)
        {
            if (arr[i] != str.charAt(i))
                return false;
        }
        
        return true;
    }
    
    /**
     * Checks the buffer once per change. A matched keyword clears the buffer and keeps returning
     * true until the next append. A non-keyword is checked again on every call.
     */
    public final boolean checkKeyword()
    {
        try
        {
            if (!keywordChecked)
            {
                keywordChecked = true;
                
                if (matches(buffer, "function"))
                {
                    Parser.setInFunction(owner, true);
                }
                else if (matches(buffer, "if"))
                {
                    Parser.setInIf(owner, true);
                }
                else if (matches(buffer, "else"))
                {
                    // else is accepted only when the stack top has type code 19. Otherwise an
                    // exception is thrown.
                    Token top = (Token) Parser.stack(owner).peek();
                    if (top.typeCode != 19)
                        throw new Exception();
                    
                    Parser.pushToken(owner, Parser.elseToken);
                    Parser.setOperatorPending(owner, false);
                }
                else if (matches(buffer, "for"))
                {
                    Parser.setInFor(owner, true);
                }
                else if (matches(buffer, "break"))
                {
                    Parser.stack(owner).push(Parser.breakToken);
                }
                else if (matches(buffer, "return"))
                {
                    // This only closes a pending operator and marks the word as flushed. The
                    // keyword itself is not emitted, because keywordChecked is already set.
                    this.flushIfReady(0);
                    Parser.stack(owner).push(Parser.returnToken);
                    Parser.setExpectingValue(owner, true);
                }
                else if (matches(buffer, "synchronized"))
                {
                    Parser.setInSynchronized(owner, true);
                }
                else if (matches(buffer, "const"))
                {
                    Parser.setInConst(owner, true);
                }
                else if (matches(buffer, "in"))
                {
                    // After pushing operator 30, the entry just below the top of the stack is
                    // replaced by inToken.
                    Parser.pushOperator(owner, 30);
                    Parser.stack(owner).setElementAt(Parser.inToken, Parser.stack(owner).size() - 2);
                }
                else
                {
                    // Not a keyword, so the check is reset to run again after more input.
                    keywordChecked = false;
                }
                
                if (keywordChecked)
                    length = 0;
            }
            
            return keywordChecked;
        }
        catch (Throwable thrown)
        {
            // Rethrows the original throwable unchanged, including checked ones, without declaring
            // it.
            throw sneakyThrow(thrown);
        }
    }
    
    static boolean isKeywordChecked(Tokenizer tokenizer)
    {
        return tokenizer.keywordChecked;
    }
    
    /** Rethrows any throwable without declaring it. */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // The cast is erased, so the original object is what gets thrown.
        throw (T) thrown;
    }
    
    private final Parser owner;
    private char[] buffer;
    private int length;
    private boolean ready;
    private boolean keywordChecked;
}
