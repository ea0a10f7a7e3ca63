package panels;

/**
 * The editor's filter operations (BaseVideoUIActivity.getItems), applied to every cell.
 */
public class OperationListFragment extends ItemListFragment {
}
