/*
 * processEntry ignores every target and index it receives.
 */
package com.drarorel.tika.asp.words;

/** 空访问器：不处理任何记录
 * */
final class NullVisitor extends PositionalDispatcher {
    @Override
    protected final void processEntry(RecordTarget target, int index) throws Exception {
    }
}
