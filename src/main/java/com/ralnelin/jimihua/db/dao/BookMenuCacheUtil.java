/*
 * Stores a book's chapter menus as files under <book folder>/menu/<menuId>, keeping each menu's
 * body text apart in <book folder>/menuContent/<menuId>. The menu file holds Gson JSON with every
 * field whose name contains menuContent left out, and parJson puts the body back by reading the
 * matching content file, so single-menu queries return full objects while the list queries return
 * menus without bodies. Menu ids are numeric strings; queryAllMenuId gives them in ascending
 * numeric order, and the neighbour lookups, the newest-menu lookup and createNewMenuId all build
 * on that list. Like the other caches it is a singleton whose root path embeds the encrypted uid
 * read at construction.
 */
package com.ralnelin.jimihua.db.dao;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ralnelin.jimihua.been.BookMenu;
import com.ralnelin.jimihua.common.AppConfig;
import com.ralnelin.jimihua.util.FileUtils;
import com.ralnelin.jimihua.util.LogUtils;
import com.ralnelin.jimihua.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BookMenuCacheUtil {
    /**
     * Same root string as BookCacheUtil, so menus sit inside the book folder that
     * BookCacheUtil.delete removes.
     */
    public final String BOOK_CACHE_PATH = AppConfig.SDPATH + "contentCache/" + UserDbUtil.getEcryptUid() + "/book/";

    public final String BOOKMENU_CACHE_DIR_NAME = "menu/";
    public final String BOOKMENU_CONTENT_CACHE_DIR_NAME = "menuContent/";

    /**
     * Built in the constructor with the menuContent exclusion; used for every menu read and write
     * here except queryAllNoContent.
     */
    Gson gson;
    static BookMenuCacheUtil bookMenuCacheUtil;

    private BookMenuCacheUtil() {
        gson = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {

            @Override
            public boolean shouldSkipField(FieldAttributes fieldAttributes) {
                // Any field whose name contains menuContent is skipped both when writing and when
                // reading, which keeps body text out of the menu files.
                return fieldAttributes.getName().contains("menuContent") | fieldAttributes.getName().equals("menuContent");
            }

            @Override
            public boolean shouldSkipClass(Class<?> aClass) {

                return false;
            }
        }).create();
    }

    public static BookMenuCacheUtil getInstance() {
        if (bookMenuCacheUtil == null) {
            synchronized (BookMenuCacheUtil.class) {
                if (bookMenuCacheUtil == null) {
                    bookMenuCacheUtil = new BookMenuCacheUtil();

                }
            }
        }
        return bookMenuCacheUtil;
    }

    public static void destroy() {
        // Lets the next getInstance rebuild the root path for the current uid.
        bookMenuCacheUtil = null;
    }

    public void saveOrUpdate(BookMenu bookMenu) {
        // The body is written first to its own file; the menu JSON written next omits it.
        saveOrUpdateMenuContent(bookMenu);
        FileUtils.WriterTxtFile(getBookMenuPath(bookMenu.bookId),
                bookMenu.menuId, gson.toJson(bookMenu), false);
    }

    public boolean saveOrUpdateMenuContent(BookMenu bookMenu) {
        // Returns false without writing when the menu is null or its body is empty, so an empty
        // body never replaces an existing content file.
        return bookMenu != null && !StringUtils.isEmpty(bookMenu.menuContent) ?
                FileUtils.WriterTxtFile(getBookMenuContentPath(bookMenu.bookId),
                        bookMenu.menuId, bookMenu.menuContent, false) : false;
    }

    public boolean saveOrUpdateMenuContent(String bookId, String menuId, String menuContent) {
        // Same rule as above, for callers that hold only the ids and the text.
        return !StringUtils.isEmpty(menuContent) ?
                FileUtils.WriterTxtFile(getBookMenuContentPath(bookId),
                        menuId, menuContent, false) : false;
    }


    public boolean delete(BookMenu bookMenu) {
        // The content file goes first; its result is ignored and only the menu file's deletion
        // decides the return value.
        deleteContent(bookMenu);
        return FileUtils.deleteSDFile(getBookMenuPath(bookMenu));
    }

    public boolean deleteContent(BookMenu bookMenu) {
        return FileUtils.deleteSDFile(getBookMenuContentPath(bookMenu));
    }

    public BookMenu queryById(String bookId, String menuId) {

        BookMenu bookMenu = null;
        // A missing or unparsable menu gives null; a found one comes back with its body loaded by
        // parJson.
        String content = FileUtils.ReadTxtFile(getBookMenuPath(bookId, menuId));
        if (!StringUtils.isEmpty(content)) {
            try {
                bookMenu = parJson(content);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
        return bookMenu;
    }


    public String queryContentById(String bookId, String menuId) {
        // Returns the raw body text from menuContent/<menuId>.
        return FileUtils.ReadTxtFile(getBookMenuContentPath(bookId, menuId));
    }

    public BookMenu queryContentById(BookMenu bookMenu) {
        if (bookMenu != null) {
            // Sets menuContent on the passed object itself and returns that same object.
            bookMenu.menuContent = queryContentById(bookMenu.bookId,
                    bookMenu.menuId);
        }
        return bookMenu;
    }

    public BookMenu queryById(BookMenu bookMenu) {
        BookMenu menu = null;
        // Takes both ids from the given menu and returns a newly parsed object; the argument is
        // left unchanged.
        String content = FileUtils.ReadTxtFile(getBookMenuPath(bookMenu));
        if (!StringUtils.isEmpty(content)) {
            try {
                menu = parJson(content);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
        return menu;
    }


    public BookMenu queryLastBookMenuById( BookMenu bookMenu) {

        BookMenu menu = null;
        // First guess is the numeric predecessor; Integer.valueOf throws NumberFormatException if
        // menuId is not numeric.
        String content = FileUtils.ReadTxtFile(getBookMenuPath(bookMenu.bookId,
                "" + (Integer.valueOf(bookMenu.menuId) - 1)));

        if (!StringUtils.isEmpty(content)) {
            try {
                menu = parJson(content);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
        // Falls back to the sorted id list when ids have gaps: with ids 10000, 10002, 10005 and
        // current 10002, file 10001 is missing, the index is 1, so 10000 is returned.
        if (menu == null) {
            List<String> menuIdList = queryAllMenuId(bookMenu.bookId);
            int index = menuIdList.indexOf(bookMenu.menuId);

            // Index 0 (the first menu) or -1 (id not in the list) leaves the result null.
            if (index > 0) {
                menu = queryById(bookMenu.bookId,  menuIdList.get(index-1));

            }

        }
        return menu;
    }

    public BookMenu queryNextBookMenuById( BookMenu bookMenu) {
        BookMenu menu = null;
        // Tries the numeric successor first, then the sorted list, as in queryLastBookMenuById.
        String content = FileUtils.ReadTxtFile(getBookMenuPath(bookMenu.bookId,
                "" + (Integer.valueOf(bookMenu.menuId) + 1)));

        if (!StringUtils.isEmpty(content)) {
            try {
                menu = parJson(content);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
        if (menu == null) {
            List<String> menuIdList = queryAllMenuId(bookMenu.bookId);
            int index = menuIdList.indexOf(bookMenu.menuId);

            // For 10002 in 10000, 10002, 10005 this gives 10005, and for the last id it gives
            // null; if the id is not listed, indexOf is -1 and the first id is returned.
            if (index + 1 < menuIdList.size()) {
                menu = queryById(bookMenu.bookId,
                        menuIdList.get(index + 1));
            }

            LogUtils.info("index-->" + index + " bookid-->" + bookMenu.bookId + " menuId-->" + bookMenu.menuId
                    + " bookMenu-->" + menu + "\n " + menuIdList.toString());
        }
        return menu;
    }

    public BookMenu queryLastBookMenuById(String bookId) {
        BookMenu bookMenu = null;
        List<String> menuIds = queryAllMenuId(bookId);
        if (menuIds != null && !menuIds.isEmpty()) {
            // The list is ascending, so its last entry is the highest menu id; null when the book
            // has no menus.
            bookMenu = queryById(bookId, menuIds.get(menuIds.size() - 1));
        }
        return bookMenu;
    }


    public List<BookMenu> queryAll(String bookId) {

        List<BookMenu> bookMenus = new ArrayList<>();
        // Each string from the menu folder is parsed as one menu; because the field gson skips
        // menuContent, bodies stay null.
        List<String> contents = FileUtils.getFiles(getBookMenuPath(bookId));
        if (contents != null && contents.size() > 0) {
            for (String content : contents) {
                try {
                    BookMenu menu = gson.fromJson(content, BookMenu.class);
                    if (menu != null) {
                        bookMenus.add(menu);
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }
            // 按menuId降序排列
            Collections.sort(bookMenus, new Comparator<BookMenu>() {
                @Override
                public int compare(BookMenu lhs, BookMenu rhs) {
                    // Numeric descending order, so 10010 comes before 10009 and 9 sorts last; a
                    // non-numeric menuId throws here.
                    return Integer.valueOf(rhs.menuId).compareTo(
                            Integer.valueOf(lhs.menuId));
                }
            });
        }
        return bookMenus;
    }

    public List<BookMenu> queryAllNoContent(String bookId) {
        List<BookMenu> bookMenus = new ArrayList<>();
        List<String> contents = FileUtils.getFiles(getBookMenuPath(bookId));
        if (contents != null && contents.size() > 0) {
            // Local Gson with the same contains rule as the field gson, so it yields menus without
            // bodies.
            Gson gson = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
                @Override
                public boolean shouldSkipField(FieldAttributes fieldAttributes) {
                    return fieldAttributes.getName().contains("menuContent");
                }

                @Override
                public boolean shouldSkipClass(Class<?> aClass) {

                    return false;
                }
            }).create();
            bookMenus = new ArrayList<>();
            for (String content : contents) {
                try {
                    BookMenu menu = gson.fromJson(content, BookMenu.class);
                    if (menu != null) {
                        bookMenus.add(menu);
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }

            // 按menuId降序排列
            Collections.sort(bookMenus, new Comparator<BookMenu>() {
                @Override
                public int compare(BookMenu lhs, BookMenu rhs) {
                    return Integer.valueOf(rhs.menuId).compareTo(
                            Integer.valueOf(lhs.menuId));
                }
            });
        }
        return bookMenus;
    }

    public List<String> queryAllMenuId(String bookId) {
        // File names in the menu folder; names that are not all digits are dropped below so the
        // integer parsing can work.
        List<String> menuIds = FileUtils.getDirsFileNames(getBookMenuPath(bookId));
        for (int i = 0; i < menuIds.size(); i++) {
            if (!menuIds.get(i).matches("\\d*")) {
                // Removing shifts the next name into slot i, so i is stepped back to test that
                // name too.
                menuIds.remove(i);
                i--;
            }
        }
        if (menuIds != null && !menuIds.isEmpty()) {
            Collections.sort(menuIds, new Comparator<String>() {

                @Override
                public int compare(String lhs, String rhs) {
                    // Compares as integers, so 9999 sorts before 10000, unlike plain string order.
                    return Integer.valueOf(lhs).compareTo(Integer.valueOf(rhs));
                }
            });
        }
        return menuIds;
    }

    public String createNewMenuId(String bookId) {
        // Ids start at 10000; later ids are the current highest plus one, e.g. 10004 gives 10005,
        // and if every existing id is below 10000 the result is 10000.
        String menuId = "10000";
        // 查找最新的menuId 并对其+1
        List<String> menuIds = queryAllMenuId(bookId);
        if (!menuIds.isEmpty()) {
            int maxMenuId = Integer.valueOf(menuIds.get(menuIds.size() - 1));
            if (maxMenuId >= 10000) {
                menuId = "" + (maxMenuId + 1);
            }
        }
        return menuId;
    }

    public boolean checkMenuContentExists(BookMenu bookMenu) {
        // False for null; otherwise whether menuContent/<menuId> exists, whatever the state of the
        // menu file.
        return bookMenu != null ? FileUtils.checkFileExists(getBookMenuContentPath(bookMenu))
                : false;
    }

    /**
     * Menu JSON lives at <root><bookId>/menu/<menuId>; the overloads below build the same paths
     * from other inputs.
     */
    private String getBookMenuPath(String bookId, String menuId) {
        return BOOK_CACHE_PATH + bookId + "/" + BOOKMENU_CACHE_DIR_NAME
                + menuId;
    }

    private String getBookMenuPath(BookMenu bookMenu) {
        return BOOK_CACHE_PATH + bookMenu.bookId + "/"
                + BOOKMENU_CACHE_DIR_NAME + bookMenu.menuId;
    }

    private String getBookMenuPath(String bookId) {
        return BOOK_CACHE_PATH + bookId + "/" + BOOKMENU_CACHE_DIR_NAME;
    }

    /**
     * Bodies live at <root><bookId>/menuContent/<menuId>, beside the menu folder.
     */
    private String getBookMenuContentPath(String bookId, String menuId) {
        return BOOK_CACHE_PATH + bookId + "/"
                + BOOKMENU_CONTENT_CACHE_DIR_NAME + menuId;
    }

    private String getBookMenuContentPath(BookMenu bookMenu) {
        return BOOK_CACHE_PATH + bookMenu.bookId + "/"
                + BOOKMENU_CONTENT_CACHE_DIR_NAME + bookMenu.menuId;
    }

    private String getBookMenuContentPath(String bookId) {
        return BOOK_CACHE_PATH + bookId + "/"
                + BOOKMENU_CONTENT_CACHE_DIR_NAME;
    }

    private BookMenu parJson(String json) {
        // Any menuContent in the JSON is ignored by the field gson; the body always comes from the
        // content file.
        BookMenu bookMenu = gson.fromJson(json, BookMenu.class);

        if (bookMenu != null) {
            bookMenu.menuContent = queryContentById(bookMenu.bookId,
                    bookMenu.menuId);
        }
        return bookMenu;
    }
}
