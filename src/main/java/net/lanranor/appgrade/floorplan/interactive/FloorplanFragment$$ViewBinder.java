/*
 * Butter Knife binder for FloorplanFragment. bind looks up nine views by id in the source and
 * assigns each one to the matching public field of the target. unbind sets the same nine fields
 * back to null. The fields must not be private so this class can assign them directly.
 */
package net.lanranor.appgrade.floorplan.interactive;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import net.lanranor.R;
import net.lanranor.views.BottomImageButton;

public class FloorplanFragment$$ViewBinder<T extends FloorplanFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails when the id is absent from the source. The quoted field
        // description is used in that error message.
        view = finder.findRequiredView(source, R.id.floorplan_route, "field 'floorplanRoute'");
        // castView casts the found view to the target field's type, so a layout view of the wrong
        // class fails here and names the field.
        target.floorplanRoute = finder.castView(view, R.id.floorplan_route, "field 'floorplanRoute'");
        view = finder.findRequiredView(source, R.id.floorplan_navigation, "field 'floorplanNavigation'");
        target.floorplanNavigation = finder.castView(view, R.id.floorplan_navigation, "field 'floorplanNavigation'");
        view = finder.findRequiredView(source, R.id.from, "field 'editFrom'");
        target.editFrom = finder.castView(view, R.id.from, "field 'editFrom'");
        view = finder.findRequiredView(source, R.id.to, "field 'editTo'");
        target.editTo = finder.castView(view, R.id.to, "field 'editTo'");
        view = finder.findRequiredView(source, R.id.make_route, "field 'makeRoute'");
        target.makeRoute = finder.castView(view, R.id.make_route, "field 'makeRoute'");
        view = finder.findRequiredView(source, R.id.search_button, "field 'searchButton'");
        target.searchButton = finder.castView(view, R.id.search_button, "field 'searchButton'");
        view = finder.findRequiredView(source, R.id.route_button, "field 'routeButton'");
        target.routeButton = finder.castView(view, R.id.route_button, "field 'routeButton'");
        view = finder.findRequiredView(source, R.id.filter_button, "field 'filterButton'");
        target.filterButton = finder.castView(view, R.id.filter_button, "field 'filterButton'");
        view = finder.findRequiredView(source, R.id.clear_button, "field 'clearButton'");
        target.clearButton = finder.castView(view, R.id.clear_button, "field 'clearButton'");
    }

    @Override
    public void unbind(T target) {
        // Clearing the fields drops the fragment's references to the views from the last bind.
        target.floorplanRoute = null;
        target.floorplanNavigation = null;
        target.editFrom = null;
        target.editTo = null;
        target.makeRoute = null;
        target.searchButton = null;
        target.routeButton = null;
        target.filterButton = null;
        target.clearButton = null;
    }
}
