/*
 * Collects link annotations and named destinations, then writes the annotations in the order they
 * were added, handing each one the shared destination list so it can resolve its target at write
 * time.
 */
package tika.words.internal;

import java.util.ArrayList;

final class AnnotationList {
    private ArrayList<Loader> annotations = new ArrayList<>();
    private ExtensionList<Destination> destinations = new ExtensionList<>(false);

    final void addAnnotation(Loader annotation) {
        CollectionUtil.add(annotations, annotation);
    }

    final void addDestination(String ref, Destination destination) {
        // The first destination registered for a ref is kept, and later ones with the same ref are
        // ignored.
        if (!destinations.containsKey(ref))
            this.destinations.set(ref, destination);
    }

    final void writeAnnotations(ContentWriter m) throws Exception {
        for (int i = 0; i < annotations.size(); i++)
            annotations.get(i).load(m, destinations);
    }
}
