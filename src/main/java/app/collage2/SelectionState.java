/*
 * Holds a list of filter layers and a selected index inherited from BaseSelection. loadItems fills
 * the list from ItemSource and may move the index, and getSelectedItem reads the item at that
 * index.
 */
package app.collage2;

import filter.FilterLayer;
import items.ItemSource;
import selection.BaseSelection;

public class SelectionState extends BaseSelection{

    public SelectionState() {
    }

    @Override
    protected void setup() {

    }

    public FilterLayer getSelectedItem() {
        return this.items.get( this.selectedIndex );
    }

    public void loadItems( boolean loadFr, int selectedIndex, int customIndex ) {
        // The selectedIndex parameter is only passed to ItemSource. The stored index comes from
        // customIndex, e.g. 3 with five items selects item 3.
        if(loadFr)
            this.items = ItemSource.getFrameItems( selectedIndex );
        else
            this.items=ItemSource.getInbuiltItems( selectedIndex );
        // keep the previous selection if the index is out of range
        if(customIndex<items.size())
            this.selectedIndex=customIndex;
    }




}
