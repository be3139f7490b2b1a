/*
 * Holds distinct author names in insertion order: add returns an existing name's index or appends
 * the name, and get falls back to "Unknown" past the end.
 */
package tika.words;

import java.util.ArrayList;

final class AuthorList {
    AuthorList(boolean addDefault) {
        // With addDefault true, "Unknown" takes index 0, matching what get returns for indexes
        // past the end.
        if (addDefault) {
            add("Unknown");
        }
    }

    final int add(String author) {
        if (author == null) {
            throw new NullPointerException("author");
        }
        int index = this.authors.indexOf(author);
        if (index != -1) {
            return index;
        }
        tika.words.internal.CollectionUtil.addItem(this.authors, author);
        index = this.authors.size() - 1;
        return index;
    }

    final String get(int index) {
        if (index >= this.authors.size()) {
            return "Unknown";
        }
        return this.authors.get(index);
    }

    final int getCount() {
        return this.authors.size();
    }

    private ArrayList<String> authors = new ArrayList<>();
}
