/*
 * Queries DuaProvider through the app's content resolver. It covers language-prefixed category
 * names, the topics in a category, the duas in a topic, favourites collected under category 2,
 * prefix search, a dua of the day, the rejection of an unknown URI and recent search suggestions.
 * column() reads one named column from any query into an ordered list, so every assertion compares
 * values in the order the provider returns them. Favourite updates write to the provider, so each
 * test expects to start from unmodified data.
 */
package com.dorlara.dhikrdua.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.SearchRecentSuggestions;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.AppPrefs;

@RunWith(RobolectricTestRunner.class)
public class DuaProviderTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * try-with-resources closes the cursor even when getColumnIndexOrThrow fails because the query
     * lacks the named column.
     */
    private List<String> column(Uri uri, String[] projection, String sortOrder, String name) {
        List<String> values = new ArrayList<>();
        try (Cursor cursor = resolver.query(uri, projection, null, null, sortOrder)) {
            while (cursor.moveToNext()) {
                values.add(cursor.getString(cursor.getColumnIndexOrThrow(name)));
            }
        }
        return values;
    }

    private List<String> categories() {
        // The projection is built from the stored language prefix, defaulting to "en_", for
        // example "en_categoryName AS categoryName". The alias lets column() read the same name in
        // every language, and sorting by categorySortOrder fixes which category comes first.
        return column(DuaProvider.categoriesUri, new String[]{"categoryID AS _id",
                AppPrefs.getString(RuntimeEnvironment.getApplication(), "dua_language", "en_") + "categoryName AS categoryName"},
                "categorySortOrder", "categoryName");
    }

    @Test
    public void categoriesFollowTheLanguagePrefix() {
        assertEquals("All Duas", categories().get(0));
        // With "ms_" stored, the same query reads ms_categoryName instead.
        AppPrefs.putString(RuntimeEnvironment.getApplication(), "dua_language", "ms_");
        assertEquals("Semua Doa", categories().get(0));
    }

    @Test
    public void categoryTopicsAndTopicDuas() {
        // A single id after categoriesUri lists that category's topics: five for category 1, and
        // three in the order shown for category 4.
        assertEquals(5, column(Uri.withAppendedPath(DuaProvider.categoriesUri, "1"), null, null, "topicName").size());
        assertEquals(List.of("Forgiveness", "Patience", "Travel"),
                column(Uri.withAppendedPath(DuaProvider.categoriesUri, "4"), null, null, "topicName"));
        assertEquals(List.of("1", "2"), column(Uri.withAppendedPath(DuaProvider.topicsUri, "4/1"), null, null, "_id"));
        assertEquals(List.of("2", "1"), column(Uri.withAppendedPath(DuaProvider.topicDuaUri, "1/2"), null, null, "_id"));
    }

    @Test
    public void favouriteToggledIsListedInCategoryTwo() {
        Uri favourites = Uri.withAppendedPath(DuaProvider.categoriesUri, "2");
        // The favourites category is empty until a dua is marked favourite.
        assertTrue(column(favourites, null, null, "topicName").isEmpty());
        ContentValues values = new ContentValues();
        values.put("favorite", 1);
        // update returns the number of rows changed, so exactly one row must match.
        assertEquals(1, resolver.update(Uri.withAppendedPath(DuaProvider.topicDuaUri, "5/6"), values,
                "duaTopicID = ?", new String[]{"6"}));
        assertEquals(List.of("Travel"), column(favourites, null, null, "topicName"));
        // topicsUri takes a category id and then a topic id, so "2/5" lists topic 5 as seen from
        // favourites, holding only dua 6.
        assertEquals(List.of("6"), column(Uri.withAppendedPath(DuaProvider.topicsUri, "2/5"), null, null, "_id"));
        // opened from Favorites, a topic lists its favourite duas first
        values.put("favorite", 1);
        resolver.update(Uri.withAppendedPath(DuaProvider.topicDuaUri, "1/2"), values, "duaTopicID = ?", new String[]{"2"});
        assertEquals(List.of("2", "1"), column(Uri.withAppendedPath(DuaProvider.topicsUri, "2/1"), null, null, "_id"));
    }

    @Test
    public void searchMatchesPrefixesInTheThreeTables() {
        // A bare term returns topic names in the provider's order; "expand", for example, yields
        // Patience before Morning.
        assertEquals(List.of("Patience"), column(Uri.withAppendedPath(DuaProvider.searchUri, "pat"), null, null, "topicName"));
        assertEquals(List.of("Patience", "Morning"), column(Uri.withAppendedPath(DuaProvider.searchUri, "expand"), null, null, "topicName"));
        assertEquals(List.of("Patience"), column(Uri.withAppendedPath(DuaProvider.searchUri, "said"), null, null, "topicName"));
        // With a leading id segment the rows are read by _id instead of by topic name.
        assertEquals(List.of("2", "1"), column(Uri.withAppendedPath(DuaProvider.searchUri, "1/breast"), null, null, "_id"));
        // a typed quote is text, not search syntax
        assertEquals(List.of("Patience"), column(Uri.withAppendedPath(DuaProvider.searchUri, "\"patience"), null, null, "topicName"));
        assertEquals(List.of("2", "1"), column(Uri.withAppendedPath(DuaProvider.searchUri, "1/\"breast"), null, null, "_id"));
        List<String> duaOfTheDay = column(DuaProvider.duaOfTheDayUri, null, null, "categoryName");
        // Every row of the dua of the day has the same category name, and that name must be one of
        // the two listed.
        assertEquals(1, new java.util.HashSet<>(duaOfTheDay).size());
        assertTrue(List.of("Morning & Evening", "Daily Life").contains(duaOfTheDay.get(0)));
    }

    @Test(expected = IllegalArgumentException.class)
    public void unknownUriFails() {
        // topicDuaUri with no path segments matches no query pattern, so the provider throws.
        resolver.query(DuaProvider.topicDuaUri, null, null, null, null);
    }

    @Test
    public void searchSuggestionsKeepRecentQueries() {
        // The query is saved with the authority and mode flags that the suggestion provider is
        // expected to use, so a later query on that authority can find it.
        new SearchRecentSuggestions(RuntimeEnvironment.getApplication(),
                "com.example.dhikrdua.provider.SearchSuggestions",
                SearchSuggestionProvider.DATABASE_MODE_QUERIES | SearchSuggestionProvider.DATABASE_MODE_2LINES)
                .saveRecentQuery("patience", null);
        Uri uri = Uri.parse("content://com.example.dhikrdua.provider.SearchSuggestions/search_suggest_query");
        // The first selection argument is the typed text; the suggestion provider matches "pat"
        // against saved queries and finds "patience".
        try (Cursor cursor = resolver.query(uri, null, null, new String[]{"pat"}, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("patience", cursor.getString(cursor.getColumnIndexOrThrow("suggest_text_1")));
        }
    }
}
