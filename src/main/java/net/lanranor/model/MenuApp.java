package net.lanranor.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.Menu;
import android.view.MenuItem;

import java.util.ArrayList;
import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.util.ResourceManager;

/**
 * An item of the event's side menu. mode and link name the screen it opens.
 */
public class MenuApp {

    public static final String TYPE_MAIN_MENU = "main_menu";

    private long id;
    private String name;
    private String info;
    private String mode;
    private String link;
    private String icon;

    /**
     * Rebuilds the side menu from the current event's rows; info is the title shown and name the
     * menu's key. Each item's order is its index in the returned list. A lead item is marked new
     * until it is opened once.
     */
    public static List<MenuApp> configMainMenu(Menu menu) {
        menu.clear();
        List<MenuApp> menuApps = new ArrayList<MenuApp>();
        Context context = AppgradeApplication.getContext();
        SharedPreferences settings = context.getSharedPreferences(AppgradeApplication.getCurrentEventSlug(), 0);

        Cursor c = AppgradeDatabase.getInstance().retrieveMenuByType(TYPE_MAIN_MENU);
        while (c.moveToNext()) {
            MenuApp menuApp = new MenuApp();
            menuApp.id = c.getLong(c.getColumnIndex("_id"));
            menuApp.name = text(c, "name");
            menuApp.info = text(c, "info");
            menuApp.mode = text(c, "mode");
            menuApp.link = text(c, "link");
            menuApp.icon = text(c, "icon");

            String title = menuApp.info;
            if (menuApp.mode.equals("lead") && settings.getBoolean("isLeadMenuNew", true)) {
                title = ResourceManager.getString(R.string.menu_lead_new).replace("%s", menuApp.info);
            }
            MenuItem item = menu.add(0, (int) menuApp.id, menuApps.size(), title);
            int iconId = context.getResources().getIdentifier(menuApp.icon, "drawable", context.getPackageName());
            if (iconId != 0) {
                item.setIcon(iconId);
            }
            item.setCheckable(true);
            menuApps.add(menuApp);
        }
        c.close();
        return menuApps;
    }

    private static String text(Cursor c, String column) {
        String value = c.getString(c.getColumnIndex(column));
        return value != null ? value : "";
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getInfo() {
        return info;
    }

    public String getMode() {
        return mode;
    }

    public String getLink() {
        return link;
    }

    public String getIcon() {
        return icon;
    }
}
