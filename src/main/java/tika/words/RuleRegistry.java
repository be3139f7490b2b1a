/*
 * Holds nineteen PartRef values and moves them to and from a stream in one fixed order, rule1
 * through rule19. The order of the calls in readFrom is the stream layout. writeTo repeats that
 * order, so what it writes reads back into the same fields. No tag or count is written, so moving,
 * adding or removing a field in one method without the same change in the other shifts every later
 * value on the next read.
 */
package tika.words;

import tika.words.internal.StreamReader;
import tika.words.internal.StreamWriter;

final class RuleRegistry {
    private PartRef rule1 = new PartRef();
    private PartRef rule2 = new PartRef();
    private PartRef rule3 = new PartRef();
    private PartRef rule4 = new PartRef();
    private PartRef rule5 = new PartRef();
    private PartRef rule6 = new PartRef();
    private PartRef rule7 = new PartRef();
    private PartRef rule8 = new PartRef();
    private PartRef rule9 = new PartRef();
    private PartRef rule10 = new PartRef();
    private PartRef rule11 = new PartRef();
    private PartRef rule12 = new PartRef();
    private PartRef rule13 = new PartRef();
    private PartRef rule14 = new PartRef();
    private PartRef rule15 = new PartRef();
    private PartRef rule16 = new PartRef();
    private PartRef rule17 = new PartRef();
    /**
     * The only field here that other classes in the package can reach directly.
     */
    PartRef rule18 = new PartRef();
    private PartRef rule19 = new PartRef();

    /**
     * An exception from any PartRef stops the read at once; earlier fields keep the values just
     * read and later ones keep their old values.
     */
    final void readFrom(StreamReader input) throws Exception {
        this.rule1.readFrom(input);
        this.rule2.readFrom(input);
        this.rule3.readFrom(input);
        this.rule4.readFrom(input);
        this.rule5.readFrom(input);
        this.rule6.readFrom(input);
        this.rule7.readFrom(input);
        this.rule8.readFrom(input);
        this.rule9.readFrom(input);
        this.rule10.readFrom(input);
        this.rule11.readFrom(input);
        this.rule12.readFrom(input);
        this.rule13.readFrom(input);
        this.rule14.readFrom(input);
        this.rule15.readFrom(input);
        this.rule16.readFrom(input);
        this.rule17.readFrom(input);
        this.rule18.readFrom(input);
        this.rule19.readFrom(input);
    }

    /**
     * Must stay in the same order as readFrom.
     */
    final void writeTo(StreamWriter output) throws Exception {
        this.rule1.writeTo(output);
        this.rule2.writeTo(output);
        this.rule3.writeTo(output);
        this.rule4.writeTo(output);
        this.rule5.writeTo(output);
        this.rule6.writeTo(output);
        this.rule7.writeTo(output);
        this.rule8.writeTo(output);
        this.rule9.writeTo(output);
        this.rule10.writeTo(output);
        this.rule11.writeTo(output);
        this.rule12.writeTo(output);
        this.rule13.writeTo(output);
        this.rule14.writeTo(output);
        this.rule15.writeTo(output);
        this.rule16.writeTo(output);
        this.rule17.writeTo(output);
        this.rule18.writeTo(output);
        this.rule19.writeTo(output);
    }
}
