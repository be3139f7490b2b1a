package tika.words;

import java.util.ArrayList;

/**
 * Adds and lists registered items.
 */
interface ItemRegistry
{
    /**
     * A final modifier on interface parameters does not bind implementations.
     */
    RegistryItem addItem(final String prefix, final String number, final boolean type);
    
    ArrayList<RegistryItem> getItems();
}
