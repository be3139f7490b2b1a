/*
 * Defines the base operation, whose execute does nothing, and a factory that maps numeric operator
 * codes to the Operation subclasses the Interpreter runs. Codes fall into a low block below 32 and
 * a block from 1200 upward, and several codes in both blocks share one class. Any code not listed
 * yields a plain Instruction, so an unknown code acts as a no-op instead of failing.
 */
package tika.words.internal;

class Instruction extends Operation
{
    public static Instruction forCode(int code)
    {
        switch(code)
        {
            case 1:
            case 3:
            case 18:
            case 23:
                return new HintMoveOperator();
            // These four codes and the larger group further down all map to ClearStackOperator.
            case 9:
            case 1201:
            case 1202:
            case 1233:
                return new ClearStackOperator();
            case 11:
                return new ClearOperator();
            case 14:
                return new RectOp();
            case 19:
            case 20:
                return new PrologueOp();
            case 21:
            case 22:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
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
                return new ClearStackOperator();
            // Codes 10 and 29 enter blobs from the primary and secondary link tables, through
            // BranchAOp and BranchBOp.
            case 10:
                return new BranchAOp();
            case 29:
                return new BranchBOp();
            case 1203:
                return new AndOp();
            case 1204:
                return new OrOperator();
            case 1205:
                return new NotOperator();
            case 1214:
                return new NegateOperator();
            case 1215:
                return new EqualOp();
            case 1218:
                return new DropOp();
            case 1220:
                return new StoreOperator();
            case 1221:
                return new IndexOp();
            case 1229:
                return new PickOp();
            case 1230:
                return new RollOperator();
            // Both codes map to the same ReturnOperator.
            case 1216:
            case 1217:
                return new ReturnOperator();
            case 1206:
                return new MoveOperator();
            case 1209:
                return new AbsOp();
            case 1210:
                return new AddOp();
            case 1211:
                return new SubOperator();
            case 1212:
                return new DivideOp();
            case 1224:
                return new MultiplyOp();
            case 1226:
                return new SqrtOperator();
            case 1227:
                return new DupOp();
            case 1228:
                return new SwapOp();
            case 1222:
                return new SelectOp();
            case 1223:
                return new PushOneOperator();

            // Unlisted codes get an Instruction whose execute does nothing.
            default:
                return new Instruction();
        }
    }


    /**
     * Does nothing by default; subclasses override it to act on the interpreter.
     */
    @Override
    public void execute(Interpreter ip) { }
}
