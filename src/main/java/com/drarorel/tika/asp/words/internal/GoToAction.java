/*
 * Models a PDF GoTo action, whose only written entry is a /D key that takes the destination's own
 * output as its value.
 */
package com.drarorel.tika.asp.words.internal;

final class GoToAction extends Action {
    private Destination destination;

    /**
     * A null destination fails here instead of later, during writeEntries.
     */
    GoToAction(Destination destination) {
        if (destination == null)
            throw new NullPointerException("destination");
        this.destination = destination;
    }

    @Override
    final String getActionType() {
        return "GoTo";
    }

    @Override
    final void writeEntries(PdfOutput writer) throws Exception {
        // The trailing space separates the key from whatever the destination writes next.
        writer.write("/D ");
        this.destination.writeTo(writer);
    }
}
