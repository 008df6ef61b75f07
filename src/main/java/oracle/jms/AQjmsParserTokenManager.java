/*
 * Splits a character stream into tokens for a parser. getNextToken skips whitespace, then runs the
 * literal matcher (jjMoveStringLiteralDfa0_0 through Dfa6_0) for operators and case-insensitive
 * keywords, and hands any other character to the state-set automaton jjMoveNfa_0 for numbers,
 * kind-27 text, quoted strings and comments. Both matchers write the best match so far into the
 * shared fields jjmatchedKind and jjmatchedPos, and a later, longer match overwrites an earlier
 * one, so the longest match wins. getNextToken then pushes back any characters read past that
 * match and builds a Token. It either returns the token or holds it as a special token that is
 * attached to the next token it returns.
 */
package oracle.jms;

import java.io.IOException;
import java.io.PrintStream;

/**
 * Implements AQjmsParserConstants, so the kinds it produces are the numeric token kinds that
 * interface shares with the parser. One instance scans one JavaCharStream at a time, and only in
 * lexical state 0.
 */
public class AQjmsParserTokenManager implements AQjmsParserConstants {
    public PrintStream debugStream;
    /**
     * Bit table that jjCanMove_0 consults for characters whose high byte is not 0. It is indexed
     * by hiByte >> 6 and tested at bit hiByte & 63.
     */
    static final long[] jjbitVec0;
    /**
     * Bit table that jjCanMove_0 consults for characters 128 to 255. It is indexed by (c & 255) >>
     * 6 and tested at bit c & 63.
     */
    static final long[] jjbitVec2;
    /**
     * Flat list of NFA state numbers. jjAddStates and jjCheckNAddStates take an inclusive index
     * range into it, so (9, 12) means the four states stored at indices 9 through 12.
     */
    static final int[] jjnextStates;
    /**
     * Indexed by token kind. A non-null entry is the fixed text of that kind and is used directly
     * as the token image. Kinds with null take their text from the stream.
     */
    public static final String[] jjstrLiteralImages;
    public static final String[] lexStateNames;
    /**
     * One bit per kind, with kind k at bit k & 63 of word k >> 6. getNextToken returns kinds set
     * here as ordinary tokens.
     */
    static final long[] jjtoToken;
    static final long[] jjtoSkip;
    /**
     * Kinds set here, and not in jjtoToken, are built into Token objects but not returned. They
     * are linked onto the specialToken field of the next token that is returned.
     */
    static final long[] jjtoSpecial;
    protected JavaCharStream input_stream;
    /**
     * Per-state stamp of the round in which jjCheckNAdd last queued that state. A state whose
     * stamp equals jjround is already queued for the next character and is not added again.
     */
    private final int[] jjrounds;
    /**
     * Two halves of 49 slots each. The states being tried against the current character sit in one
     * half, while their successors for the next character are written into the other.
     */
    private final int[] jjstateSet;
    /**
     * The character currently being tested. Every readChar overwrites it, so after a scan it holds
     * the last character consumed, not the last one matched.
     */
    protected char curChar;
    int curLexState;
    int defaultLexState;
    /**
     * Write index into jjstateSet for the next successor state. jjMoveNfa_0 swaps it between the
     * two halves.
     */
    int jjnewStateCnt;
    /**
     * Round counter, increased once per character in jjMoveNfa_0 and compared against jjrounds.
     */
    int jjround;
    /**
     * Index of the last character of the best match so far. The match length is this value plus
     * one.
     */
    int jjmatchedPos;
    /**
     * Kind of the best match so far. Integer.MAX_VALUE means nothing has matched yet.
     */
    int jjmatchedKind;

    public void setDebugStream(PrintStream stream) {
        this.debugStream = stream;
    }

    /**
     * Called when literal matching stops after pos + 1 characters, with active0 holding the
     * literal kinds still possible (bit k stands for kind k). It returns the NFA state from which
     * scanning should continue, or -1 to stop. Unfinished keyword prefixes return state 50 and
     * record kind 27, so a word that only begins like a keyword is still taken as a kind-27 token.
     */
    private final int jjStopStringLiteralDfa_0(int pos, long active0) {
        switch (pos) {
            case 0:
                // A lone '-' (kind 37) may start a two-dash sequence, which NFA state 0 continues.
                if ((active0 & 137438953472L) != 0L) {
                    return 0;
                } else if ((active0 & 2199023255552L) != 0L) {
                    return 49;
                } else if ((active0 & 131008L) != 0L) {
                    this.jjmatchedKind = 27;
                    return 50;
                } else {
                    // A lone '/' (kind 39) may open a comment, which state 3 continues.
                    return (active0 & 549755813888L) != 0L ? 3 : -1;
                }
            case 1:
                // IN (8), IS (9) and OR (13) are already complete at two characters and were
                // recorded by jjStartNfaWithStates_0, so only state 50 is returned, with no change
                // of kind.
                if ((active0 & 8960L) != 0L) {
                    return 50;
                } else if ((active0 & 122048L) != 0L) {
                    this.jjmatchedKind = 27;
                    this.jjmatchedPos = 1;
                    return 50;
                } else {
                    return -1;
                }
            case 2:
                if ((active0 & 2112L) != 0L) {
                    return 50;
                } else if ((active0 & 119936L) != 0L) {
                    this.jjmatchedKind = 27;
                    this.jjmatchedPos = 2;
                    return 50;
                } else {
                    return -1;
                }
            case 3:
                // At four characters LIKE (10), NULL (12) and TRUE (15) are complete (bits 1024,
                // 4096 and 32768 of the second mask). The longer keywords still pending fall back
                // to kind 27 here.
                if ((active0 & 82048L) != 0L) {
                    this.jjmatchedKind = 27;
                    this.jjmatchedPos = 3;
                    return 50;
                } else {
                    return (active0 & 37888L) != 0L ? 50 : -1;
                }
            case 4:
                if ((active0 & 65536L) != 0L) {
                    return 50;
                } else if ((active0 & 16512L) != 0L) {
                    this.jjmatchedKind = 27;
                    this.jjmatchedPos = 4;
                    return 50;
                } else {
                    return -1;
                }
            case 5:
                if ((active0 & 16384L) != 0L) {
                    return 50;
                } else if ((active0 & 128L) != 0L) {
                    this.jjmatchedKind = 27;
                    this.jjmatchedPos = 5;
                    return 50;
                } else {
                    return -1;
                }
            default:
                return -1;
        }
    }

    /**
     * Hands over from literal matching to the NFA. It picks the state implied by the literals
     * still live at pos, then resumes at position pos + 1 on the character already in curChar.
     */
    private final int jjStartNfa_0(int pos, long active0) {
        return this.jjMoveNfa_0(this.jjStopStringLiteralDfa_0(pos, active0), pos + 1);
    }

    /**
     * Records a literal that cannot be extended, such as ";" (kind 32), as ending at pos. It
     * returns the consumed length pos + 1 without reading further.
     */
    private final int jjStopAtPos(int pos, int kind) {
        this.jjmatchedKind = kind;
        this.jjmatchedPos = pos;
        return pos + 1;
    }

    /**
     * Records kind as matched through pos, reads one more character and lets the NFA try to extend
     * the match from state. For example, after "IN" (kind 8) is recorded, state 50 may carry the
     * token on as kind 27 at a later position, which replaces kind 8. At end of input the recorded
     * match stands.
     */
    private final int jjStartNfaWithStates_0(int pos, int kind, int state) {
        this.jjmatchedKind = kind;
        this.jjmatchedPos = pos;

        try {
            this.curChar = this.input_stream.readChar();
        } catch (IOException e) {
            return pos + 1;
        }

        return this.jjMoveNfa_0(state, pos + 1);
    }

    /**
     * Tests the first character of a token. Operators and keyword initials pass on a mask of the
     * literal kinds that can still match. Any other character goes straight to NFA start state 2
     * at position 0.
     */
    private final int jjMoveStringLiteralDfa0_0() {
        switch (this.curChar) {
            case '!':
                return this.jjMoveStringLiteralDfa1_0(17592186044416L);
            case '(':
                return this.jjStopAtPos(0, 33);
            case ')':
                return this.jjStopAtPos(0, 35);
            case '*':
                // '*' alone is already kind 38, so the pre-set kind remains the match unless the
                // next character makes "**" (kind 40).
                this.jjmatchedKind = 38;
                return this.jjMoveStringLiteralDfa1_0(1099511627776L);
            case '+':
                return this.jjStopAtPos(0, 36);
            case ',':
                return this.jjStopAtPos(0, 34);
            case '-':
                // '-', '.' and '/' can also begin NFA tokens. They record their literal kind and
                // continue in NFA states 0, 49 and 3.
                return this.jjStartNfaWithStates_0(0, 37, 0);
            case '.':
                return this.jjStartNfaWithStates_0(0, 41, 49);
            case '/':
                return this.jjStartNfaWithStates_0(0, 39, 3);
            case ';':
                return this.jjStopAtPos(0, 32);
            case '<':
                // '<' alone is kind 47 and may become "<>" (43) or "<=" (48) on the next
                // character. '>' works the same way with ">=" (46).
                this.jjmatchedKind = 47;
                return this.jjMoveStringLiteralDfa1_0(290271069732864L);
            case '=':
                return this.jjStopAtPos(0, 42);
            case '>':
                this.jjmatchedKind = 45;
                return this.jjMoveStringLiteralDfa1_0(70368744177664L);
            case 'A':
            case 'a':
                // Keywords match in either case. 'A' leaves only bit 6 (AND) live.
                return this.jjMoveStringLiteralDfa1_0(64L);
            case 'B':
            case 'b':
                return this.jjMoveStringLiteralDfa1_0(128L);
            case 'E':
            case 'e':
                return this.jjMoveStringLiteralDfa1_0(16384L);
            case 'F':
            case 'f':
                return this.jjMoveStringLiteralDfa1_0(65536L);
            case 'I':
            case 'i':
                // 'I' keeps both IN (bit 8) and IS (bit 9) live until the second character
                // decides.
                return this.jjMoveStringLiteralDfa1_0(768L);
            case 'L':
            case 'l':
                return this.jjMoveStringLiteralDfa1_0(1024L);
            case 'N':
            case 'n':
                // 'N' keeps both NOT (bit 11) and NULL (bit 12) live.
                return this.jjMoveStringLiteralDfa1_0(6144L);
            case 'O':
            case 'o':
                return this.jjMoveStringLiteralDfa1_0(8192L);
            case 'T':
            case 't':
                return this.jjMoveStringLiteralDfa1_0(32768L);
            default:
                return this.jjMoveNfa_0(2, 0);
        }
    }

    /**
     * Tests the second character of a literal against every literal still live in active0. At end
     * of input it calls jjStopStringLiteralDfa_0 only for its effect on jjmatchedKind, and reports
     * one character consumed.
     */
    private final int jjMoveStringLiteralDfa1_0(long active0) {
        try {
            this.curChar = this.input_stream.readChar();
        } catch (IOException e) {
            this.jjStopStringLiteralDfa_0(0, active0);
            return 1;
        }

        switch (this.curChar) {
            case '*':
                // "**" needs the bit that '*' passed on. Each case checks its bit this way,
                // because the same character can follow several first characters.
                if ((active0 & 1099511627776L) != 0L) {
                    return this.jjStopAtPos(1, 40);
                }
                break;
            case '=':
                if ((active0 & 17592186044416L) != 0L) {
                    return this.jjStopAtPos(1, 44);
                }

                if ((active0 & 70368744177664L) != 0L) {
                    return this.jjStopAtPos(1, 46);
                }

                if ((active0 & 281474976710656L) != 0L) {
                    return this.jjStopAtPos(1, 48);
                }
                break;
            case '>':
                if ((active0 & 8796093022208L) != 0L) {
                    return this.jjStopAtPos(1, 43);
                }
                break;
            case 'A':
            case 'a':
                // 'A' continues only FALSE. Passing bit 65536 lets Dfa2 drop it if 'F' did not
                // come first.
                return this.jjMoveStringLiteralDfa2_0(active0, 65536L);
            case 'E':
            case 'e':
                return this.jjMoveStringLiteralDfa2_0(active0, 128L);
            case 'I':
            case 'i':
                return this.jjMoveStringLiteralDfa2_0(active0, 1024L);
            case 'N':
            case 'n':
                // 'N' after 'I' completes IN. Otherwise the same 'N' may continue AND.
                if ((active0 & 256L) != 0L) {
                    return this.jjStartNfaWithStates_0(1, 8, 50);
                }

                return this.jjMoveStringLiteralDfa2_0(active0, 64L);
            case 'O':
            case 'o':
                return this.jjMoveStringLiteralDfa2_0(active0, 2048L);
            case 'R':
            case 'r':
                // 'R' after 'O' completes OR. Otherwise it may continue TRUE.
                if ((active0 & 8192L) != 0L) {
                    return this.jjStartNfaWithStates_0(1, 13, 50);
                }

                return this.jjMoveStringLiteralDfa2_0(active0, 32768L);
            case 'S':
            case 's':
                if ((active0 & 512L) != 0L) {
                    return this.jjStartNfaWithStates_0(1, 9, 50);
                }

                return this.jjMoveStringLiteralDfa2_0(active0, 16384L);
            case 'U':
            case 'u':
                return this.jjMoveStringLiteralDfa2_0(active0, 4096L);
        }

        // No live literal continues with this character, so the NFA decides from the set that was
        // live at position 0. For "<x", kind 47 from the first step stays the match.
        return this.jjStartNfa_0(0, active0);
    }

    /**
     * Tests the third character. old0 is the set that was live before the previous character, and
     * the second argument is what that character could continue. If their intersection is zero,
     * the previous character ended every literal, so the NFA restarts one position back using
     * old0.
     */
    private final int jjMoveStringLiteralDfa2_0(long old0, long active0) {
        active0 &= old0;
        if (active0 == 0L) {
            return this.jjStartNfa_0(0, old0);
        } else {
            try {
                this.curChar = this.input_stream.readChar();
            } catch (IOException e) {
                this.jjStopStringLiteralDfa_0(1, active0);
                return 2;
            }

            switch (this.curChar) {
                case 'C':
                case 'c':
                    return this.jjMoveStringLiteralDfa3_0(active0, 16384L);
                case 'D':
                case 'd':
                    // "AND" completes kind 6, and state 50 may still extend it into kind 27.
                    if ((active0 & 64L) != 0L) {
                        return this.jjStartNfaWithStates_0(2, 6, 50);
                    }
                    break;
                case 'K':
                case 'k':
                    return this.jjMoveStringLiteralDfa3_0(active0, 1024L);
                case 'L':
                case 'l':
                    // 'L' serves both FAL- (bit 65536) and NUL- (bit 4096). Whichever the first
                    // letters left live survives the mask.
                    return this.jjMoveStringLiteralDfa3_0(active0, 69632L);
                case 'T':
                case 't':
                    // "NOT" completes kind 11. Otherwise 'T' may continue BETWEEN.
                    if ((active0 & 2048L) != 0L) {
                        return this.jjStartNfaWithStates_0(2, 11, 50);
                    }

                    return this.jjMoveStringLiteralDfa3_0(active0, 128L);
                case 'U':
                case 'u':
                    return this.jjMoveStringLiteralDfa3_0(active0, 32768L);
            }

            // The third character fits no live literal, so the NFA continues from the set that was
            // live after two characters.
            return this.jjStartNfa_0(1, active0);
        }
    }

    /**
     * Tests the fourth character, using the same intersect-then-read pattern as Dfa2.
     */
    private final int jjMoveStringLiteralDfa3_0(long old0, long active0) {
        active0 &= old0;
        if (active0 == 0L) {
            return this.jjStartNfa_0(1, old0);
        } else {
            try {
                this.curChar = this.input_stream.readChar();
            } catch (IOException e) {
                this.jjStopStringLiteralDfa_0(2, active0);
                return 3;
            }

            switch (this.curChar) {
                case 'A':
                case 'a':
                    return this.jjMoveStringLiteralDfa4_0(active0, 16384L);
                case 'E':
                case 'e':
                    // LIKE (10) and TRUE (15) both end in 'E'. Only one can be live, because their
                    // earlier letters differ.
                    if ((active0 & 1024L) != 0L) {
                        return this.jjStartNfaWithStates_0(3, 10, 50);
                    }

                    if ((active0 & 32768L) != 0L) {
                        return this.jjStartNfaWithStates_0(3, 15, 50);
                    }
                    break;
                case 'L':
                case 'l':
                    if ((active0 & 4096L) != 0L) {
                        return this.jjStartNfaWithStates_0(3, 12, 50);
                    }
                    break;
                case 'S':
                case 's':
                    return this.jjMoveStringLiteralDfa4_0(active0, 65536L);
                case 'W':
                case 'w':
                    return this.jjMoveStringLiteralDfa4_0(active0, 128L);
            }

            return this.jjStartNfa_0(2, active0);
        }
    }

    /**
     * Tests the fifth character. 'E' completes FALSE (kind 16) or, failing that, continues
     * BETWEEN.
     */
    private final int jjMoveStringLiteralDfa4_0(long old0, long active0) {
        active0 &= old0;
        if (active0 == 0L) {
            return this.jjStartNfa_0(2, old0);
        } else {
            try {
                this.curChar = this.input_stream.readChar();
            } catch (IOException e) {
                this.jjStopStringLiteralDfa_0(3, active0);
                return 4;
            }

            switch (this.curChar) {
                case 'E':
                case 'e':
                    if ((active0 & 65536L) != 0L) {
                        return this.jjStartNfaWithStates_0(4, 16, 50);
                    }

                    return this.jjMoveStringLiteralDfa5_0(active0, 128L);
                case 'P':
                case 'p':
                    return this.jjMoveStringLiteralDfa5_0(active0, 16384L);
                default:
                    return this.jjStartNfa_0(3, active0);
            }
        }
    }

    /**
     * Tests the sixth character. 'E' completes ESCAPE (kind 14) or continues BETWEEN.
     */
    private final int jjMoveStringLiteralDfa5_0(long old0, long active0) {
        active0 &= old0;
        if (active0 == 0L) {
            return this.jjStartNfa_0(3, old0);
        } else {
            try {
                this.curChar = this.input_stream.readChar();
            } catch (IOException e) {
                this.jjStopStringLiteralDfa_0(4, active0);
                return 5;
            }

            switch (this.curChar) {
                case 'E':
                case 'e':
                    if ((active0 & 16384L) != 0L) {
                        return this.jjStartNfaWithStates_0(5, 14, 50);
                    }

                    return this.jjMoveStringLiteralDfa6_0(active0, 128L);
                default:
                    return this.jjStartNfa_0(4, active0);
            }
        }
    }

    /**
     * Only BETWEEN reaches a seventh character. 'N' with bit 128 live completes kind 7. Any other
     * character, or 'N' without that bit, reaches the default and the NFA at position 5.
     */
    private final int jjMoveStringLiteralDfa6_0(long old0, long active0) {
        active0 &= old0;
        if (active0 == 0L) {
            return this.jjStartNfa_0(4, old0);
        } else {
            try {
                this.curChar = this.input_stream.readChar();
            } catch (IOException e) {
                this.jjStopStringLiteralDfa_0(5, active0);
                return 6;
            }

            switch (this.curChar) {
                case 'N':
                case 'n':
                    if ((active0 & 128L) != 0L) {
                        return this.jjStartNfaWithStates_0(6, 7, 50);
                    }
                default:
                    return this.jjStartNfa_0(5, active0);
            }
        }
    }

    /**
     * Queues state for the next character unless it was already queued in this round. The jjrounds
     * stamp keeps each state from being queued twice per character.
     */
    private final void jjCheckNAdd(int state) {
        if (this.jjrounds[state] != this.jjround) {
            this.jjstateSet[this.jjnewStateCnt++] = state;
            this.jjrounds[state] = this.jjround;
        }

    }

    /**
     * Queues jjnextStates[start..end] inclusive, with no duplicate check. The do-while always adds
     * at least one entry and stops only when start equals end, so start must not exceed end.
     */
    private final void jjAddStates(int start, int end) {
        do {
            this.jjstateSet[this.jjnewStateCnt++] = jjnextStates[start];
        } while (start++ != end);

    }

    private final void jjCheckNAddTwoStates(int state1, int state2) {
        this.jjCheckNAdd(state1);
        this.jjCheckNAdd(state2);
    }

    /**
     * Queues jjnextStates[start..end] inclusive, and each entry goes through the duplicate check
     * in jjCheckNAdd.
     */
    private final void jjCheckNAddStates(int start, int end) {
        do {
            this.jjCheckNAdd(jjnextStates[start]);
        } while (start++ != end);

    }

    /**
     * Queues the pair stored at jjnextStates[start] and jjnextStates[start + 1], both through the
     * duplicate check.
     */
    private final void jjCheckNAddStates(int start) {
        this.jjCheckNAdd(jjnextStates[start]);
        this.jjCheckNAdd(jjnextStates[start + 1]);
    }

    /**
     * Runs the state-set automaton from startState on curChar, which is at position curPos of the
     * token, and keeps reading until no state survives or input ends. Each round tries every live
     * state against the character, keeps the lowest kind any state accepts, and records it with
     * curPos. The return value counts the characters consumed, which can be more than the match
     * length.
     */
    private final int jjMoveNfa_0(int startState, int curPos) {
        int startsAt = 0;
        // The single start state sits at index 0 and is processed downward from i - 1 to startsAt.
        // Its successors go into the upper half, starting at index 49.
        this.jjnewStateCnt = 49;
        int i = 1;
        this.jjstateSet[0] = startState;
        // Integer.MAX_VALUE means no state has accepted this character. When several states
        // accept, the smaller kind wins through the kind > n checks.
        int kind = Integer.MAX_VALUE;

        while(true) {
            // Before jjround can overflow, every stamp is reset so that no old stamp equals the
            // current round.
            if (++this.jjround == Integer.MAX_VALUE) {
                this.ReInitRounds();
            }

            long mask;
            // Characters below 64 are tested with one bit per character in a long. Characters 64
            // to 127 use bit c & 63. Higher characters go through jjCanMove_0.
            if (this.curChar < '@') {
                mask = 1L << this.curChar;

                do {
                    switch(this.jjstateSet[--i]) {
                        case 0:
                            // Second '-' of a two-dash sequence. Kind 25 matches from here on, and
                            // state 1 extends it.
                            if (this.curChar == '-') {
                                if (kind > 25) {
                                    kind = 25;
                                }

                                this.jjCheckNAdd(1);
                            }
                            break;
                        case 1:
                            // State 1 extends kind 25 by one character for each character its mask
                            // allows.
                            if ((-9217L & mask) != 0L) {
                                if (kind > 25) {
                                    kind = 25;
                                }

                                this.jjCheckNAdd(1);
                            }
                            break;
                        case 2:
                            // State 2 is the start for characters the literal matcher passes on.
                            // Characters in this mask start a kind-20 number and queue
                            // jjnextStates[0..8]. '.', '"', '\'', '$', '/' and '-' each open their
                            // own path.
                            if ((287948901175001088L & mask) != 0L) {
                                if (kind > 20) {
                                    kind = 20;
                                }

                                this.jjCheckNAddStates(0, 8);
                            } else if (this.curChar == '.') {
                                this.jjCheckNAddTwoStates(23, 33);
                            } else if (this.curChar == '"') {
                                this.jjCheckNAddTwoStates(20, 21);
                            } else if (this.curChar == '\'') {
                                this.jjCheckNAddStates(9, 12);
                            } else if (this.curChar == '$') {
                                if (kind > 27) {
                                    kind = 27;
                                }

                                this.jjCheckNAddTwoStates(10, 11);
                            } else if (this.curChar == '/') {
                                this.jjstateSet[this.jjnewStateCnt++] = 3;
                            } else if (this.curChar == '-') {
                                this.jjstateSet[this.jjnewStateCnt++] = 0;
                            }

                            // '0' also opens states 35 and 37, which lead to kinds 17 and 18,
                            // alongside the kind-20 paths. Whichever gives the longest match wins.
                            if (this.curChar == '0') {
                                this.jjCheckNAddTwoStates(35, 37);
                            }
                            break;
                        case 3:
                            if (this.curChar == '*') {
                                this.jjCheckNAddTwoStates(4, 5);
                            }
                            break;
                        case 4:
                            if ((-4398046511105L & mask) != 0L) {
                                this.jjCheckNAddTwoStates(4, 5);
                            }
                            break;
                        case 5:
                            if (this.curChar == '*') {
                                // After a '*' in the body, jjnextStates[13..15] queues states 5, 6
                                // and 8. State 8 accepts a following '/' as kind 26, and state 6
                                // returns to the body.
                                this.jjCheckNAddStates(13, 15);
                            }
                            break;
                        case 6:
                            if ((-145135534866433L & mask) != 0L) {
                                this.jjCheckNAddTwoStates(7, 5);
                            }
                            break;
                        case 7:
                            if ((-4398046511105L & mask) != 0L) {
                                this.jjCheckNAddTwoStates(7, 5);
                            }
                            break;
                        case 8:
                            // The closing '/' completes the comment as kind 26. This state queues
                            // nothing, so the comment cannot continue past it.
                            if (this.curChar == '/' && kind > 26) {
                                kind = 26;
                            }
                            break;
                        case 9:
                            if (this.curChar == '/') {
                                this.jjstateSet[this.jjnewStateCnt++] = 3;
                            }
                            break;
                        case 10:
                            // '$' and the characters in state 11's mask extend a kind-27 token by
                            // one character per round.
                            if (this.curChar == '$') {
                                if (kind > 27) {
                                    kind = 27;
                                }

                                this.jjCheckNAddTwoStates(10, 11);
                            }
                            break;
                        case 11:
                            if ((287948969894477824L & mask) != 0L) {
                                if (kind > 27) {
                                    kind = 27;
                                }

                                this.jjCheckNAdd(11);
                            }
                            break;
                        case 12:
                        case 16:
                            // Enters single-quoted text. jjnextStates[9..12] queues states 13, 14,
                            // 17 and 18. State 13 takes ordinary characters, 14 a backslash that
                            // state 15 finishes, 17 a quote pair, and 18 the closing quote.
                            if (this.curChar == '\'') {
                                this.jjCheckNAddStates(9, 12);
                            }
                            break;
                        case 13:
                            if ((-549755813889L & mask) != 0L) {
                                this.jjCheckNAddStates(9, 12);
                            }
                            break;
                        case 15:
                            if ((687194767360L & mask) != 0L) {
                                this.jjCheckNAddStates(9, 12);
                            }
                            break;
                        case 17:
                            if (this.curChar == '\'') {
                                this.jjstateSet[this.jjnewStateCnt++] = 16;
                            }
                            break;
                        case 18:
                            // A quote here gives kind 30. State 17 sees the same quote and queues
                            // 16, so if a second quote follows, the text continues and the longer
                            // match replaces this one.
                            if (this.curChar == '\'' && kind > 30) {
                                kind = 30;
                            }
                            break;
                        case 19:
                            if (this.curChar == '"') {
                                this.jjCheckNAddTwoStates(20, 21);
                            }
                            break;
                        case 20:
                            // State 20 loops over the characters its mask allows inside double
                            // quotes. State 21 then accepts the closing '"' as kind 31.
                            if ((-17179878401L & mask) != 0L) {
                                this.jjCheckNAddTwoStates(20, 21);
                            }
                            break;
                        case 21:
                            if (this.curChar == '"' && kind > 31) {
                                kind = 31;
                            }
                            break;
                        case 22:
                            if (this.curChar == '.') {
                                this.jjCheckNAddTwoStates(23, 33);
                            }
                            break;
                        case 23:
                            // States 23 to 48 cover the number forms: runs of characters in this
                            // mask with an optional '.', some followed by state 24 and its suffix
                            // states 25 to 28. Every accepting path gives kind 20, except states
                            // 36 and 37 (17 and 18) and state 40 (19).
                            if ((287948901175001088L & mask) != 0L) {
                                if (kind > 20) {
                                    kind = 20;
                                }

                                this.jjCheckNAddTwoStates(23, 24);
                            }
                            break;
                        case 25:
                            // State 25 queues jjnextStates[16] and jjnextStates[17] (states 26 and
                            // 28) with no duplicate check.
                            if ((43980465111040L & mask) != 0L) {
                                this.jjAddStates(16, 17);
                            }
                            break;
                        case 26:
                            if (this.curChar == '.') {
                                this.jjCheckNAdd(27);
                            }
                            break;
                        case 27:
                            if ((287948901175001088L & mask) != 0L) {
                                if (kind > 20) {
                                    kind = 20;
                                }

                                this.jjCheckNAdd(27);
                            }
                            break;
                        case 28:
                            if ((287948901175001088L & mask) != 0L) {
                                if (kind > 20) {
                                    kind = 20;
                                }

                                this.jjCheckNAddStates(18, 20);
                            }
                            break;
                        case 29:
                            if ((287948901175001088L & mask) != 0L) {
                                if (kind > 20) {
                                    kind = 20;
                                }

                                this.jjCheckNAdd(29);
                            }
                            break;
                        case 30:
                            if ((287948901175001088L & mask) != 0L) {
                                this.jjCheckNAddTwoStates(30, 31);
                            }
                            break;
                        case 31:
                            if (this.curChar == '.') {
                                if (kind > 20) {
                                    kind = 20;
                                }

                                this.jjCheckNAdd(32);
                            }
                            break;
                        case 32:
                            if ((287948901175001088L & mask) != 0L) {
                                if (kind > 20) {
                                    kind = 20;
                                }

                                this.jjCheckNAdd(32);
                            }
                            break;
                        case 33:
                            if ((287948901175001088L & mask) != 0L) {
                                if (kind > 20) {
                                    kind = 20;
                                }

                                this.jjCheckNAdd(33);
                            }
                            break;
                        case 34:
                            if (this.curChar == '0') {
                                this.jjCheckNAddTwoStates(35, 37);
                            }
                            break;
                        case 36:
                            if ((287948901175001088L & mask) != 0L) {
                                if (kind > 17) {
                                    kind = 17;
                                }

                                // State 36 re-queues itself directly, so kind 17 extends by one
                                // character for each accepted character.
                                this.jjstateSet[this.jjnewStateCnt++] = 36;
                            }
                            break;
                        case 37:
                            if ((287948901175001088L & mask) != 0L) {
                                if (kind > 18) {
                                    kind = 18;
                                }

                                this.jjCheckNAdd(37);
                            }
                            break;
                        case 38:
                            if ((287948901175001088L & mask) != 0L) {
                                if (kind > 20) {
                                    kind = 20;
                                }

                                this.jjCheckNAddStates(0, 8);
                            }
                            break;
                        case 39:
                            if ((287948901175001088L & mask) != 0L) {
                                this.jjCheckNAddTwoStates(39, 40);
                            }
                            break;
                        case 41:
                            if ((287948901175001088L & mask) != 0L) {
                                if (kind > 20) {
                                    kind = 20;
                                }

                                this.jjCheckNAddTwoStates(41, 24);
                            }
                            break;
                        case 42:
                            if ((287948901175001088L & mask) != 0L) {
                                this.jjCheckNAddTwoStates(42, 43);
                            }
                            break;
                        case 43:
                            if (this.curChar == '.') {
                                if (kind > 20) {
                                    kind = 20;
                                }

                                this.jjCheckNAddTwoStates(44, 24);
                            }
                            break;
                        case 44:
                            if ((287948901175001088L & mask) != 0L) {
                                if (kind > 20) {
                                    kind = 20;
                                }

                                this.jjCheckNAddTwoStates(44, 24);
                            }
                            break;
                        case 45:
                            if ((287948901175001088L & mask) != 0L) {
                                this.jjCheckNAddTwoStates(45, 46);
                            }
                            break;
                        case 46:
                            if (this.curChar == '.') {
                                if (kind > 20) {
                                    kind = 20;
                                }

                                this.jjCheckNAdd(47);
                            }
                            break;
                        case 47:
                            if ((287948901175001088L & mask) != 0L) {
                                if (kind > 20) {
                                    kind = 20;
                                }

                                this.jjCheckNAdd(47);
                            }
                            break;
                        case 48:
                            if ((287948901175001088L & mask) != 0L) {
                                if (kind > 20) {
                                    kind = 20;
                                }

                                this.jjCheckNAdd(48);
                            }
                            break;
                        case 49:
                            // State 49 follows a leading '.'. A character in this mask gives kind
                            // 20 and continues in both state 33 and the pair 23 and 24.
                            if ((287948901175001088L & mask) != 0L) {
                                if (kind > 20) {
                                    kind = 20;
                                }

                                this.jjCheckNAdd(33);
                            }

                            if ((287948901175001088L & mask) != 0L) {
                                if (kind > 20) {
                                    kind = 20;
                                }

                                this.jjCheckNAddTwoStates(23, 24);
                            }
                            break;
                        case 50:
                            // State 50 follows a complete keyword or a kind-27 prefix. If it
                            // accepts the next character, kind 27 is recorded at the later
                            // position and replaces the keyword kind. For example, "IN" followed
                            // by such a character is scanned as one kind-27 token.
                            if ((287948969894477824L & mask) != 0L) {
                                if (kind > 27) {
                                    kind = 27;
                                }

                                this.jjCheckNAdd(11);
                            }

                            if (this.curChar == '$') {
                                if (kind > 27) {
                                    kind = 27;
                                }

                                this.jjCheckNAddTwoStates(10, 11);
                            }
                    }
                } while(i != startsAt);
            } else if (this.curChar < 128) {
                mask = 1L << (this.curChar & 63);

                do {
                    switch(this.jjstateSet[--i]) {
                        case 1:
                            // In this range state 1 accepts every character, so kind 25 keeps
                            // extending.
                            if (kind > 25) {
                                kind = 25;
                            }

                            this.jjstateSet[this.jjnewStateCnt++] = 1;
                            break;
                        case 2:
                        case 10:
                            // Characters in this mask start or extend a kind-27 token from state 2
                            // or state 10, queuing states 10 and 11.
                            if ((576460745995190270L & mask) != 0L) {
                                if (kind > 27) {
                                    kind = 27;
                                }

                                this.jjCheckNAddTwoStates(10, 11);
                            }
                            break;
                        case 4:
                            // Comment bodies accept every character in this range.
                            this.jjCheckNAddTwoStates(4, 5);
                            break;
                        case 6:
                        case 7:
                            this.jjCheckNAddTwoStates(7, 5);
                            break;
                        case 11:
                            if ((576460745995190270L & mask) != 0L) {
                                if (kind > 27) {
                                    kind = 27;
                                }

                                this.jjCheckNAdd(11);
                            }
                            break;
                        case 13:
                            // State 13 accepts every character in this range and stays inside the
                            // single-quoted text.
                            this.jjCheckNAddStates(9, 12);
                            break;
                        case 14:
                            // A backslash moves to state 15, which accepts only '_' in this range
                            // or the mask characters below 64.
                            if (this.curChar == '\\') {
                                this.jjstateSet[this.jjnewStateCnt++] = 15;
                            }
                            break;
                        case 15:
                            if (this.curChar == '_') {
                                this.jjCheckNAddStates(9, 12);
                            }
                            break;
                        case 20:
                            // Inside double quotes every character in this range is kept, queuing
                            // states 20 and 21 again.
                            this.jjAddStates(21, 22);
                            break;
                        case 24:
                            if ((137438953504L & mask) != 0L) {
                                this.jjAddStates(23, 25);
                            }
                            break;
                        case 35:
                            // State 35 follows the leading '0'. A character in this mask moves to
                            // state 36, where kind 17 starts.
                            if ((72057594054705152L & mask) != 0L) {
                                this.jjCheckNAdd(36);
                            }
                            break;
                        case 36:
                            if ((541165879422L & mask) != 0L) {
                                if (kind > 17) {
                                    kind = 17;
                                }

                                this.jjCheckNAdd(36);
                            }
                            break;
                        case 40:
                            // State 40 ends a number with a character from this mask as kind 19,
                            // and queues nothing further.
                            if ((17592186048512L & mask) != 0L && kind > 19) {
                                kind = 19;
                            }
                            break;
                        case 50:
                            if ((576460745995190270L & mask) != 0L) {
                                if (kind > 27) {
                                    kind = 27;
                                }

                                this.jjCheckNAdd(11);
                            }

                            if ((576460745995190270L & mask) != 0L) {
                                if (kind > 27) {
                                    kind = 27;
                                }

                                this.jjCheckNAddTwoStates(10, 11);
                            }
                    }
                } while(i != startsAt);
            } else {
                // For characters from 128 up, hiByte selects a 256-character block. Block 0 is
                // looked up in jjbitVec2 by loWord and mask. Other blocks are looked up in
                // jjbitVec0 by hiWord and hiMask.
                int hiByte = this.curChar >> 8;
                int hiWord = hiByte >> 6;
                long hiMask = 1L << (hiByte & 63);
                int loWord = (this.curChar & 255) >> 6;
                mask = 1L << (this.curChar & 63);

                do {
                    switch(this.jjstateSet[--i]) {
                        case 1:
                            if (jjCanMove_0(hiByte, hiWord, loWord, hiMask, mask)) {
                                if (kind > 25) {
                                    kind = 25;
                                }

                                this.jjstateSet[this.jjnewStateCnt++] = 1;
                            }
                            break;
                        case 4:
                            if (jjCanMove_0(hiByte, hiWord, loWord, hiMask, mask)) {
                                this.jjCheckNAddTwoStates(4, 5);
                            }
                            break;
                        case 6:
                        case 7:
                            if (jjCanMove_0(hiByte, hiWord, loWord, hiMask, mask)) {
                                this.jjCheckNAddTwoStates(7, 5);
                            }
                            break;
                        case 13:
                            if (jjCanMove_0(hiByte, hiWord, loWord, hiMask, mask)) {
                                // Here the single-quote states are queued through jjAddStates,
                                // which skips the duplicate check used for the same states below
                                // 128.
                                this.jjAddStates(9, 12);
                            }
                            break;
                        case 20:
                            if (jjCanMove_0(hiByte, hiWord, loWord, hiMask, mask)) {
                                this.jjAddStates(21, 22);
                            }
                    }
                } while(i != startsAt);
            }

            // Records this round's best kind at curPos, overwriting any shorter match, and clears
            // kind for the next round.
            if (kind != Integer.MAX_VALUE) {
                this.jjmatchedKind = kind;
                this.jjmatchedPos = curPos;
                kind = Integer.MAX_VALUE;
            }

            ++curPos;
            // the state set is double-buffered: swap halves and stop when no new states were added
            if ((i = this.jjnewStateCnt) == (startsAt = 49 - (this.jjnewStateCnt = startsAt))) {
                return curPos;
            }

            try {
                // End of input stops the scan and keeps whatever was matched so far.
                this.curChar = this.input_stream.readChar();
            } catch (IOException e) {
                return curPos;
            }
        }
    }

    /**
     * Membership test for characters above 127. For high byte 0 it checks bit c & 63 of
     * jjbitVec2[(c & 255) >> 6]. For example, 233 tests bit 41 of jjbitVec2[3]. For any other high
     * byte it checks bit hiByte & 63 of jjbitVec0[hiByte >> 6], so all characters with the same
     * high byte get the same answer.
     */
    private static final boolean jjCanMove_0(int hiByte, int i1, int i2, long l1, long l2) {
        switch (hiByte) {
            case 0:
                return (jjbitVec2[i2] & l2) != 0L;
            default:
                return (jjbitVec0[i1] & l1) != 0L;
        }
    }

    /**
     * Scanning starts in lexical state 0. jjrounds holds one stamp per NFA state (49 states), and
     * jjstateSet holds twice that for its two halves.
     */
    public AQjmsParserTokenManager(JavaCharStream stream) {
        this.debugStream = System.out;
        this.jjrounds = new int[49];
        this.jjstateSet = new int[98];
        this.curLexState = 0;
        this.defaultLexState = 0;
        this.input_stream = stream;
    }

    /**
     * SwitchTo throws TokenMgrError for any state other than 0, so construction fails for other
     * values.
     */
    public AQjmsParserTokenManager(JavaCharStream stream, int lexState) {
        this(stream);
        this.SwitchTo(lexState);
    }

    /**
     * Points the manager at a new stream, returns to the default lexical state, and resets the
     * state stamps.
     */
    public void ReInit(JavaCharStream stream) {
        this.jjnewStateCnt = 0;
        this.jjmatchedPos = 0;
        this.curLexState = this.defaultLexState;
        this.input_stream = stream;
        this.ReInitRounds();
    }

    private final void ReInitRounds() {
        // Rounds restart one above Integer.MIN_VALUE while every stamp is Integer.MIN_VALUE, so
        // the next increment gives a round number that no stamp equals.
        this.jjround = -2147483647;
        int i = 49;

        while(i-- > 0) {
            this.jjrounds[i] = Integer.MIN_VALUE;
        }

    }

    public void ReInit(JavaCharStream stream, int lexState) {
        this.ReInit(stream);
        this.SwitchTo(lexState);
    }

    /**
     * lexStateNames has one entry, so 0 is the only accepted value. Any other value throws
     * TokenMgrError with code 2 and leaves curLexState unchanged.
     */
    public void SwitchTo(int lexState) {
        if (lexState < 1 && lexState >= 0) {
            this.curLexState = lexState;
        } else {
            throw new TokenMgrError("Error: Ignoring invalid lexical state : " + lexState + ". State unchanged.", 2);
        }
    }

    /**
     * Builds a token for jjmatchedKind. Kinds with a fixed text use jjstrLiteralImages, and the
     * others copy the stream's current image. Positions come from the stream's current token
     * bounds, so this must run after getNextToken has backed up to the end of the match.
     */
    protected Token jjFillToken() {
        Token token = Token.newToken(this.jjmatchedKind);
        token.kind = this.jjmatchedKind;
        String image = jjstrLiteralImages[this.jjmatchedKind];
        token.image = image == null ? this.input_stream.GetImage() : image;
        token.beginLine = this.input_stream.getBeginLine();
        token.beginColumn = this.input_stream.getBeginColumn();
        token.endLine = this.input_stream.getEndLine();
        token.endColumn = this.input_stream.getEndColumn();
        return token;
    }

    /**
     * Returns the next token whose kind is set in jjtoToken. Kinds set only in jjtoSpecial are
     * built and chained: each one's specialToken points to the one before it and the earlier one's
     * next points forward, and the returned token gets the newest. Any other matched kind is
     * dropped, and the loop scans again.
     */
    public Token getNextToken() {
        Token matchedToken = null;
        Token specialToken = null;

        while(true) {
            try {
                this.curChar = this.input_stream.BeginToken();
            } catch (IOException e) {
                this.jjmatchedKind = 0;
                matchedToken = this.jjFillToken();
                matchedToken.specialToken = specialToken;
                return matchedToken;
            }

            try {
                this.input_stream.backup(0);

                // skip tab, newline, form feed, carriage return and space
                while(this.curChar <= ' ' && (4294981120L & 1L << this.curChar) != 0L) {
                    this.curChar = this.input_stream.BeginToken();
                }
            } catch (IOException e) {
                // Input ended while whitespace was being skipped, so the loop restarts at
                // BeginToken.
                continue;
            }

            // Clears the match state so that the check below can tell whether either matcher
            // accepted anything.
            this.jjmatchedKind = Integer.MAX_VALUE;
            this.jjmatchedPos = 0;
            int curPos = this.jjMoveStringLiteralDfa0_0();
            // Neither matcher accepted any character. A TokenMgrError is raised with the position
            // and the text read so far.
            if (this.jjmatchedKind == Integer.MAX_VALUE) {
                int errorLine = this.input_stream.getEndLine();
                int errorColumn = this.input_stream.getEndColumn();
                String errorAfter = null;
                boolean eofSeen = false;

                try {
                    // Reads one character ahead to tell end of input from an ordinary unexpected
                    // character. backup(1) undoes the read.
                    this.input_stream.readChar();
                    this.input_stream.backup(1);
                } catch (IOException e) {
                    eofSeen = true;
                    // At end of input the reported column moves one past the bad character. If
                    // that character was a line break, the position moves to column 0 of the next
                    // line instead.
                    errorAfter = curPos <= 1 ? "" : this.input_stream.GetImage();
                    if (this.curChar != '\n' && this.curChar != '\r') {
                        ++errorColumn;
                    } else {
                        ++errorLine;
                        errorColumn = 0;
                    }
                }

                if (!eofSeen) {
                    this.input_stream.backup(1);
                    errorAfter = curPos <= 1 ? "" : this.input_stream.GetImage();
                }

                throw new TokenMgrError(eofSeen, this.curLexState, errorLine, errorColumn, errorAfter, this.curChar, 0);
            }

            // The matchers often read past the match. For "<x", curPos is 2 but jjmatchedPos is 0,
            // so one character is pushed back for the next token.
            if (this.jjmatchedPos + 1 < curPos) {
                this.input_stream.backup(curPos - this.jjmatchedPos - 1);
            }

            // Bit kind & 63 of word kind >> 6 decides whether the matched kind is returned now.
            if ((jjtoToken[this.jjmatchedKind >> 6] & 1L << (this.jjmatchedKind & 63)) != 0L) {
                matchedToken = this.jjFillToken();
                matchedToken.specialToken = specialToken;
                return matchedToken;
            }

            if ((jjtoSpecial[this.jjmatchedKind >> 6] & 1L << (this.jjmatchedKind & 63)) != 0L) {
                matchedToken = this.jjFillToken();
                // The first special token starts the chain. Later ones link back through
                // specialToken and forward through next.
                if (specialToken == null) {
                    specialToken = matchedToken;
                } else {
                    matchedToken.specialToken = specialToken;
                    specialToken.next = matchedToken;
                    specialToken = matchedToken;
                }
            }
        }
    }

    static {
        jjbitVec0 = new long[]{-2L, -1L, -1L, -1L};
        jjbitVec2 = new long[]{0L, 0L, -1L, -1L};
        // Index ranges into this list appear in the NFA, for example 0..8 after a number character
        // and 9..12 inside single quotes.
        jjnextStates = new int[]{39, 40, 41, 42, 43, 24, 45, 46, 48, 13, 14, 17, 18, 5, 6, 8, 26, 28, 29, 30, 31, 20, 21, 25, 26, 28};
        // Kinds 32 to 48 have fixed texts such as ";" and "<=". Kind 0 uses the entry at index 0,
        // and the other entries up to 31 are null, so those tokens take their text from the
        // stream.
        jjstrLiteralImages = new String[]{"", null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, ";", "(", ",", ")", "+", "-", "*", "/", "**", ".", "=", "<>", "!=", ">", ">=", "<", "<="};
        lexStateNames = new String[]{"DEFAULT"};
        jjtoToken = new long[]{562949015994305L};
        jjtoSkip = new long[]{100663358L};
        jjtoSpecial = new long[]{100663296L};
    }
}
