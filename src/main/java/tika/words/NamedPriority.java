package tika.words;

/** A name paired with a priority. */
final class NamedPriority {

    private String name;

    /** Returns the name. */
    final String getName() {
        return name;
    }

    final void setName(String name) {
        this.name = name;
    }

    private int priority;

    /** Returns the priority. */
    final int getPriority() {
        return priority;
    }

    final void setPriority(int priority) {
        this.priority = priority;
    }
}
