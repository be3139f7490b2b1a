/*
 * Maps an operator code to a new token object that carries out that operator, and is itself the
 * do-nothing operator for codes with no mapping. Each call creates a fresh instance, so tokens
 * carry no state from one use to the next. Several codes share a class: 14 and 1206 both give
 * OpReturn, 19 and 20 both give OpEndChar, and 1216 and 1217 both give OpPop.
 */
package com.drarorel.tika.asp.words.internal;

class CharStringOp extends CharStringToken {
    // 工厂方法
    public static CharStringOp forOpcode(int value) {
    	CharStringOp op = null;
        // Any code that is not listed, such as 2, 12, 13 or 1213, falls to the default and gets a
        // base CharStringOp whose execute does nothing, so unknown operators are passed over
        // rather than rejected.
        switch (value) {
            case 1:
            case 3:
            case 18:
            case 23:
            	op = new OpRoundHint();
            	break;
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 21:
            case 22:
            case 24:
            case 25:
            case 26:
            case 27:
            case 30:
            case 31:
            case 1200:
            case 1234:
            case 1235:
            case 1236:
            case 1237:
            	op = new OpStack();
            	break;
            // These four codes build the same OpStack as the group above; being listed separately
            // changes nothing in behaviour.
            case 9:
            case 1201:
            case 1202:
            case 1233:
            	op = new OpStack();
            	break;
            case 10:
            	op = new OpCallPrimary();
            	break;
            // Code 11 produces the same OpClearStack token that CharStringContext yields when a
            // subroutine's data runs out.
            case 11:
            	op = new OpClearStack();
            	break;
            case 14:
            	op = new OpReturn();
            	break;
            case 19:
            case 20:
            	op = new OpEndChar();
            	break;
            case 29:
            	op = new OpCallSecondary();
            	break;
            case 1203:
            	op = new OpAnd();
            	break;
            case 1204:
            	op = new OpAnyNonZero();
            	break;
            case 1205:
            	op = new OpNot();
            	break;
            case 1206:
            	op = new OpReturn();
            	break;
            case 1209:
            	op = new OpAbs();
            	break;
            case 1210:
                op = new OpAdd();
                break;
            case 1211:
            	op = new OpDelta();
            	break;
            case 1212:
            	op = new OpDiv();
            	break;
            case 1214:
            	op = new OpNeg();
            	break;
            case 1215:
            	op = new OpEq();
            	break;
            case 1216:
            case 1217:
            	op = new OpPop();
            	break;
            case 1218:
            	op = new OpDrop();
            	break;
            case 1220:
            	op = new OpPut();
            	break;
            case 1221:
            	op = new OpGet();
            	break;
            case 1222:
            	op = new OpIfElse();
            	break;
            case 1223:
            	op = new OpRandom();
            	break;
            case 1224:
            	op = new OpMul();
            	break;
            case 1226:
            	op = new OpSqrt();
            	break;
            case 1227:
            	op = new OpDup();
            	break;
            case 1228:
            	op = new OpExch();
            	break;
            case 1229:
            	op = new OpIndex();
            	break;
            case 1230:
            	op = new OpRoll();
            	break;
            default:
                op = new CharStringOp();
            	break;
        }
        return op;
    }

    /**
     * The base behaviour leaves the stack and every flag untouched; subclasses override it.
     */
    @Override
    public void execute(CharStringContext context) {
        // No-op.
    }
}
