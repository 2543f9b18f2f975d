/*
 * Records recent search queries for suggestions, two display lines each, under this provider's
 * authority.
 */
package com.dorlara.dhikrdua.providers;

import android.content.SearchRecentSuggestionsProvider;

public class SearchSuggestionProvider extends SearchRecentSuggestionsProvider {

    public SearchSuggestionProvider() {
        setupSuggestions("com.example.dhikrdua.provider.SearchSuggestions", DATABASE_MODE_QUERIES | DATABASE_MODE_2LINES);
    }
}
