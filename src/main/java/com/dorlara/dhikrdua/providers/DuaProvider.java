/*
 * Serves the dua database to the app as a content provider. Each content URI is matched to a code
 * and answered with SQL over the category, topic, dua, duaTopic and topicCategory tables and their
 * full-text tables. Every query reads the "dua_language" preference at call time and prefixes it
 * to the names of translated columns, so a language chosen in TutorialFragment changes the text of
 * the next query. Returned cursors watch the requested URI for changes. Only update writes, and
 * only for the topics/dua URIs, where it changes duaTopic rows picked by the caller's selection.
 */
package com.dorlara.dhikrdua.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

import com.dorlara.dhikrdua.R;

import unnamed.AppPrefs;
import unnamed.DatabaseInstaller;

public class DuaProvider extends ContentProvider {

    // The authority is the symbolic name for the provider class
    public static final String AUTHORITY = "com.exampleapps.dhikrdua";
    // content URIs built from the authority
    public static final Uri categoriesUri = Uri.parse("content://" + AUTHORITY + "/categories");
    public static final Uri topicsUri = Uri.parse("content://" + AUTHORITY + "/topics");
    public static final Uri topicDuasUri = Uri.parse("content://" + AUTHORITY + "/topics/duas");
    public static final Uri topicDuaUri = Uri.parse("content://" + AUTHORITY + "/topics/dua");
    public static final Uri searchUri = Uri.parse("content://" + AUTHORITY + "/search");
    public static final Uri duaOfTheDayUri = Uri.parse("content://" + AUTHORITY + "/duaOfTheDay");
    /**
     * The match code for all items in the category table.
     */
    private static final int CATEGORIES_LIST = 10;
    /**
     * The match code for an item in the categories table.
     */
    private static final int CATEGORY_ID = 20;
    /**
     * The match code for the topic list.
     */
    private static final int TOPICS_LIST = 30;
    /**
     * The match code for the duas of a topic.
     */
    private static final int TOPIC_DETAILS_ID = 40;
    /**
     * The match code for all items in the dua table.
     */
    private static final int TOPIC_DUAS_LIST = 50;
    /**
     * The match code for an item in the dua table.
     */
    private static final int TOPIC_DUA_ID = 60;
    /**
     * The match code for topics matched by the text typed in the search box.
     */
    private static final int TOPIC_NAME_SEARCH = 70;
    /**
     * The match code for the duas of one topic ranked by a search text: search/<topicId>/<text>.
     */
    private static final int DUA_TOPIC_SEARCH = 80;
    /**
     * The match code for the dua of the day.
     */
    private static final int DUA_OF_THE_DAY = 90;
    /**
     * Codes are registered in the static block below; # admits only digits and * any one path
     * segment, and an unmatched URI gives NO_MATCH, which query rejects.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        uriMatcher.addURI(AUTHORITY, "categories", CATEGORIES_LIST);
        uriMatcher.addURI(AUTHORITY, "categories/#", CATEGORY_ID);
        uriMatcher.addURI(AUTHORITY, "topics", TOPICS_LIST);
        uriMatcher.addURI(AUTHORITY, "topics/#/#", TOPIC_DETAILS_ID);
        uriMatcher.addURI(AUTHORITY, "topics/duas", TOPIC_DUAS_LIST);
        // Both forms map to TOPIC_DUA_ID; query reads the last two segments as topic ID then dua
        // ID, while update ignores the path and relies on the selection.
        uriMatcher.addURI(AUTHORITY, "topics/dua/#", TOPIC_DUA_ID);
        uriMatcher.addURI(AUTHORITY, "topics/dua/#/#", TOPIC_DUA_ID);
        uriMatcher.addURI(AUTHORITY, "search/*", TOPIC_NAME_SEARCH);
        // One text segment searches topic names; a topic ID followed by text ranks that topic's
        // duas.
        uriMatcher.addURI(AUTHORITY, "search/*/*", DUA_TOPIC_SEARCH);
        uriMatcher.addURI(AUTHORITY, "duaOfTheDay", DUA_OF_THE_DAY);
    }

    private DatabaseInstaller databaseHelper;

    @Override
    public boolean onCreate() {

        // Only builds the helper; query and update fetch the database from it on each call.
        databaseHelper = new DatabaseInstaller(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        Cursor cursor;
        String[] pathSegments;
        // Read on every call, so a language change applies to the next query; the value becomes
        // part of column names such as <value>topicName, so it must match a column prefix in the
        // schema.
        String languagePreference = AppPrefs.getString(getContext(), "dua_language", getContext().getString(R.string.language_default));
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        SQLiteDatabase database = databaseHelper.getReadableDatabase();

        switch (uriMatcher.match(uri)) {

//            If triggering a query for categories
            case CATEGORIES_LIST:
                // The plain table cases pass the caller's projection, selection and order through;
                // the raw SQL cases ignore the projection and selection.
                queryBuilder.setTables("category");
                cursor = queryBuilder.query(database, projection, selection, selectionArgs, null, null, sortOrder);
                break;

//            If query is for a list of topic names
            case CATEGORY_ID:
                String categorySegment = uri.getLastPathSegment();
                // The # pattern admits only digits, so parseInt throws only for a number beyond
                // int range.
                switch (Integer.parseInt(categorySegment)) {

//                  Case user selects the All Duas category
                    case 1:
                        // Each topic becomes one row: the subquery joins every dua of the topic,
                        // and GROUP BY _id folds them, with COUNT(*) giving the number of duas in
                        // totalduas; a topic with no duas is absent because of the inner joins.
                        cursor = database.rawQuery("SELECT *, COUNT(*) AS totalduas FROM ("
                                + "SELECT t.topicID AS _id, t." + languagePreference + "topicName AS topicName, d.dua, dt.favorite "
                                + "FROM topic t, dua d, duaTopic dt "
                                + "WHERE t.topicID = dt.topicID AND d.duaID = dt.duaID "
                                + "ORDER BY dt.duaSortOrder DESC) as dua "
                                + "GROUP BY _id", null
                        );

                        break;

                    //                  Case user selects Favorites category
                    case 2:
                        // One row per favorited dua–topic pair rather than per topic, with
                        // totalduas fixed at 1.
                        cursor = database.rawQuery("SELECT t.topicID AS _id, t." + languagePreference + "topicName AS topicName, d.dua, dt.favorite, 1 AS totalduas "
                                + "FROM dua d, duaTopic dt, topic t "
                                + "WHERE t.topicID = dt.topicID AND d.duaID = dt.duaID AND dt.favorite = 1", null
                        );
                        break;
                    default:
                        // Same folding as the All Duas case, limited to topics linked to the
                        // requested category, whose ID is bound as a parameter, and sorted by the
                        // category's topicSortOrder.
                        cursor = database.rawQuery("SELECT *, COUNT(*) AS totalduas FROM ("
                                + "SELECT t.topicID as _id, t." + languagePreference + "topicName AS topicName, d.dua, dt.favorite, tc.topicSortOrder "
                                + "FROM topic t, dua d, duaTopic dt, topicCategory tc "
                                + "WHERE t.topicID = dt.topicID AND d.duaID = dt.duaID AND t.topicID = tc.topicID AND tc.categoryID = ? "
                                + "ORDER BY dt.duaSortOrder DESC) as dua "
                                + "GROUP BY _id "
                                + "ORDER BY topicSortOrder", new String[]{categorySegment}
                        );
                        break;
                }

                break;

            //            If query is for the dua details of a particular topic
            case TOPIC_DETAILS_ID:
                // For /topics/4/12 the split gives ["", "topics", "4", "12"], so category 4 and
                // topic 12 come from the last two entries.
                pathSegments = uri.getPath().split("/");
                int categoryID = Integer.parseInt(pathSegments[pathSegments.length - 2]);
                int topicID = Integer.parseInt(pathSegments[pathSegments.length - 1]);

                // The SQL text is assembled in the sortOrder parameter, so the caller's sortOrder
                // is discarded for this URI.
                sortOrder = "SELECT t." + languagePreference + "topicName AS topicName, d.duaID AS _id, d.dua, d.transliteration, "
                        + "d." + languagePreference + "meaning AS meaning, d." + languagePreference + "reference AS reference, "
                        + "dt." + languagePreference + "remarks AS remarks, dt.favorite, dt.duaSortOrder, dt.duaTopicID "
                        + "FROM dua d, duaTopic dt, topic t "
                        + "WHERE d.duaID = dt.duaID AND t.topicID = dt.topicID AND dt.topicID = ?";

                // In the Favorites category (2) favorited duas come first, each group in
                // duaSortOrder; other categories sort by duaSortOrder alone.
                if (categoryID == 2) {
                    sortOrder += " ORDER BY dt.favorite DESC, dt.duaSortOrder";

                } else {
                    sortOrder += " ORDER BY dt.duaSortOrder ASC";
                }

                cursor = database.rawQuery(sortOrder, new String[]{String.valueOf(topicID)}
                );
                break;

            case TOPIC_DUAS_LIST:
                queryBuilder.setTables("dua");
                cursor = queryBuilder.query(database, projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case TOPIC_DUA_ID:
                pathSegments = uri.getPath().split("/");
                int selectedTopicID = Integer.parseInt(pathSegments[pathSegments.length - 2]);
                int selectedDuaID = Integer.parseInt(pathSegments[pathSegments.length - 1]);

                // Returns all duas of the topic, with the selected dua moved to the first row by
                // the CASE key and the rest in duaSortOrder.
                cursor = database.rawQuery("SELECT t." + languagePreference + "topicName AS topicName, d.duaID AS _id, d.dua, d.transliteration, "
                                + "d." + languagePreference + "meaning AS meaning, d." + languagePreference + "reference AS reference, "
                                + "dt." + languagePreference + "remarks AS remarks, dt.favorite, dt.duaSortOrder, dt.duaTopicID "
                                + "FROM dua d, duaTopic dt, topic t "
                                + "WHERE d.duaID = dt.duaID AND t.topicID = dt.topicID AND dt.topicID = ? "
                                + "ORDER BY CASE WHEN d.duaID = ? THEN 0 ELSE 1 END, dt.duaSortOrder ASC",
                        new String[]{String.valueOf(selectedTopicID), String.valueOf(selectedDuaID)}
                );
                break;

            case TOPIC_NAME_SEARCH:
                String userQuery = uri.getLastPathSegment();
                // The three branches take rows whose dua, dua–topic link or topic matches the text
                // through the ROWIDs of the three FTS tables. UNION drops duplicate rows, and the
                // outer query folds them into one row per topic, with totalduas counting its
                // remaining dua rows.
                String searchQuery = "SELECT *, COUNT(*) AS totalduas FROM (\n"
                        + "SELECT t.topicID AS _id, t." + languagePreference + "topicName AS topicName, d.dua, d.duaID "
                        + "FROM topic t, dua d, duaTopic dt "
                        + "WHERE t.topicID = dt.topicID AND d.duaID = dt.duaID AND d.duaID IN (SELECT ROWID FROM dua_fts WHERE dua_fts MATCH ?)\n"
                        + "UNION\n"
                        + "SELECT t.topicID AS _id, t." + languagePreference + "topicName AS topicName, d.dua, d.duaID "
                        + "FROM topic t, dua d, duaTopic dt "
                        + "WHERE t.topicID = dt.topicID AND d.duaID = dt.duaID AND dt.duaTopicID IN (SELECT ROWID FROM duaTopic_fts WHERE duaTopic_fts MATCH ?)\n"
                        + "UNION\n"
                        + "SELECT t.topicID AS _id, t." + languagePreference + "topicName AS topicName, d.dua, d.duaID "
                        + "FROM topic t, dua d, duaTopic dt "
                        + "WHERE t.topicID = dt.topicID AND d.duaID = dt.duaID AND t.topicID IN (SELECT ROWID FROM topic_fts WHERE topic_fts MATCH ?)\n"
                        + ") as dua "
                        + "GROUP BY _id";
                // Each word is quoted, so the text is never read as FTS query syntax, and the
                // trailing * makes the last word a prefix, so "pat" finds "patience". The same text
                // binds all three placeholders.
                String userMatch = prefixMatch(userQuery);
                String[] searchArgs = new String[]{userMatch, userMatch, userMatch};

                try {
                    cursor = database.rawQuery(searchQuery, searchArgs);
                } catch (SQLiteException e) {
                    // On an SQLite error the helper's recreate is called and the query is run once
                    // more; a second failure is not caught and reaches the caller.
                    databaseHelper.recreate();
                    cursor = database.rawQuery(searchQuery, searchArgs);
                    Log.e(DatabaseInstaller.TAG, "search query exception: " + e.toString(), e);
                }

                break;
            case DUA_TOPIC_SEARCH:
                // For search/5/morning the topic ID is 5 and the text is morning; a non-numeric
                // topic segment makes parseInt throw NumberFormatException, since * admits any
                // text.
                pathSegments = uri.getPath().split("/");
                int searchTopicID = Integer.parseInt(pathSegments[pathSegments.length - 2]);
                // Returns every dua of the topic, those matching the text in dua_fts first, each
                // group in duaSortOrder.
                String searchDua = "SELECT t." + languagePreference + "topicName AS topicName, d.duaID AS _id, d.dua, d.transliteration, "
                        + "d." + languagePreference + "meaning AS meaning, d." + languagePreference + "reference AS reference, "
                        + "dt." + languagePreference + "remarks AS remarks, dt.favorite, dt.duaSortOrder, dt.duaTopicID "
                        + "FROM dua d, duaTopic dt, topic t "
                        + "WHERE d.duaID = dt.duaID AND t.topicID = dt.topicID AND dt.topicID = ? "
                        + "ORDER BY CASE WHEN d.duaID IN (SELECT ROWID FROM dua_fts WHERE dua_fts MATCH ?) THEN 0 ELSE 1 END,\n"
                        + "dt.duaSortOrder";

                cursor = database.rawQuery(searchDua, new String[]{String.valueOf(searchTopicID), prefixMatch(pathSegments[pathSegments.length - 1])}
                );
                break;

            case DUA_OF_THE_DAY:
                // topics and duas of a random category, skipping the first two categories
                cursor = database.rawQuery("SELECT c.categoryID AS _id, c." + languagePreference + "categoryName AS categoryName, t.topicID, d.duaID, t." + languagePreference + "topicName AS topicName, d." + languagePreference + "meaning AS meaning\n" +
                        "FROM dua d, duaTopic dt, category c, topic t, topicCategory tc\n" +
                        "WHERE c.categoryID = (SELECT categoryID FROM category WHERE categoryID > 2 ORDER BY RANDOM() LIMIT 1)\n" +
                        "AND c.categoryID = tc.categoryID AND t.topicID = tc.topicID AND d.duaID = dt.duaID AND t.topicID = dt.topicID\n" +
                        "ORDER BY tc.topicSortOrder;", null);
                break;

            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        // Registers the cursor to be told of changes notified on the requested URI.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /**
     * The typed text as an FTS MATCH of its words, each quoted, the last one as a prefix: "a" "b*".
     * Spaces and ASCII punctuation separate the words, as they do for the FTS tokenizer.
     */
    private static String prefixMatch(String text) {
        // For "Morning, evening" the comma and space collapse into one space, giving "Morning"
        // "evening*"; a typed double quote counts as punctuation and is removed, so it can't break
        // the quoting.
        return "\"" + text.replaceAll("[\\s\\p{Punct}]+", " ").trim().replace(" ", "\" \"") + "*\"";
    }

    @Override
    public String getType(Uri uri) {

        // No MIME type is reported for any URI.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {

        // Inserts write nothing and return null.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        // Deletes remove nothing and report 0 rows.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        int numRowsAffected = 0;
        SQLiteDatabase db = databaseHelper.getWritableDatabase();

        // Only TOPIC_DUA_ID URIs write; any other URI, matched or not, returns 0 without error,
        // and the IDs in the path are not applied, so the selection alone picks the duaTopic rows.
        switch (uriMatcher.match(uri)) {

            case TOPIC_DUA_ID:
                numRowsAffected = db.update("duaTopic", values, selection, selectionArgs);
                break;
        }

        return numRowsAffected;
    }
}
