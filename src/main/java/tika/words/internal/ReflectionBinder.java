/*
 * Turns a class into a MemberBinder. build runs generate on a ReflectionBinderImpl, which calls
 * the hooks in a fixed order: appendName, then ClassBinding.create with this binder, then
 * configure, then create with the bindings. bind routes each member by kind to bindAt for each
 * usable argument count from 0 to 5, to bindTail for repeated or long members, and to bindOptional
 * for kind 6.
 */
package tika.words.internal;

import java.lang.reflect.Member;

abstract class ReflectionBinder
{
    static MemberBinder build(final Class type) {
        return ((ReflectionBinder) new ReflectionBinderImpl(type)).generate();
    }
    
    protected ReflectionBinder(final Class type) {
        this.type = type;
    }
    
    private MemberBinder generate() {
        this.appendName("_" + BinaryAttrValue.getInstance().nameOf("N"));
        final ClassBinding bindings = ClassBinding.create(this.type, this);
        this.configure();
        return this.create(bindings);
    }
    
    protected abstract void appendName(final String p0);
    
    protected abstract void configure();
    
    protected abstract MemberBinder create(final ClassBinding p0);
    
    /**
     * Returns the counter boxed as an Integer, then increments it, so the first id is 0.
     */
    final Object nextId() {
        return this.counter++;
    }
    
    final void bind(final MemberBinding member, final Object param, final Member param2) {
        // param is unboxed with an int cast, so it must be an Integer; kinds other than 1, 2 and 6
        // throw.
        switch (member.getKind()) {
            case 1:
            case 2: {
                this.bind(member, (int)param, param2);
                break;
            }
            case 6: {
                this.bindBoxed(member, (int)param, param2);
                break;
            }
            default: {
                throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: binding");
            }
        }
    }
    
    private void bind(final MemberBinding binding, final int classification, final Member method) {
        // Each count from 0 to 5 that isBound accepts gets its own bindAt call, so one member can
        // yield several bindings.
        for (int constructedMethod = 0; constructedMethod <= 5; ++constructedMethod) {
            if (isBound(binding, constructedMethod)) {
                this.bindAt(binding, classification, method, constructedMethod);
            }
        }
        if (needsVarargs(binding)) {
            this.bindTail(binding, classification, method);
        }
    }
    
    /**
     * Binds at count 0 when the member has a first part, and adds an optional binding when it has
     * a last part; both can apply.
     */
    private void bindBoxed(final MemberBinding member, final int classification, final Member method) {
        if (member.hasFirst()) {
            this.bindAt(member, classification, method, 0);
        }
        if (member.hasLast()) {
            this.bindOptional(member, classification, method);
        }
    }
    
    /**
     * Count c is bindable when every slot from index c on has a default or is an array: slots
     * [required, defaulted] give false for 0, true for 1 and 2. Beyond the slot count only
     * repeated members qualify.
     */
    private static boolean isBound(final MemberBinding member, int constructedMethod) {
        constructedMethod = boundedCount(constructedMethod);
        final TypedSlot[] slots = member.getSlots();
        if (slots.length < constructedMethod) {
            return member.isRepeated();
        }
        for (int tail = constructedMethod; tail < slots.length; ++tail) {
            final TypedSlot slot = slots[tail];
            if (!slot.hasDefault() && !slot.isArray()) {
                return false;
            }
        }
        return true;
    }
    
    private static boolean needsVarargs(final MemberBinding member) {
        if (member.isRepeated()) {
            return true;
        }
        // More than five slots cannot be covered by counts 0 to 5, so the tail binding is needed.
        if (member.getSlots().length > boundedCount(5)) {
            return true;
        }
        return false;
    }
    
    protected abstract void bindAt(final MemberBinding p0, final int p1, final Member p2, final int p3);
    
    protected abstract void bindTail(final MemberBinding p0, final int p1, final Member p2);
    
    protected abstract void bindOptional(final MemberBinding p0, final int p1, final Member p2);
    
    /**
     * Counts up to 5 pass through unchanged, negatives included; larger values throw.
     */
    protected static int boundedCount(final int constructedMethod) {
        if (constructedMethod <= 5) {
            return constructedMethod;
        }
        throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: constructedMethod");
    }
    
    /**
     * Order 0 maps priority 0 to 5 to itself and any other priority to 6, order 1 maps to 7; for
     * example priority 9 gives 6.
     */
    protected static int classify(final MethodOrder attribute) {
        switch (attribute.order()) {
            case 0: {
                final int priority = attribute.priority();
                if (priority >= 0 && priority <= 5) {
                    return priority;
                }
                return 6;
            }
            case 1: {
                return 7;
            }
            default: {
                throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: attribute");
            }
        }
    }
    
    protected final Class getType() {
        return this.type;
    }
    
    private Class type;
    private int counter;
    protected static Class binderClass = MemberBinder.class;
}
