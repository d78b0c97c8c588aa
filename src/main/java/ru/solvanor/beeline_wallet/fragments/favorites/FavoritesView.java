/*
 * Callbacks telling a screen the template list is ready, after a refresh or after a first uncached
 * load.
 */
package ru.solvanor.beeline_wallet.fragments.favorites;

import ru.solvanor.beeline_wallet.entities.LoadingView;

public interface FavoritesView extends LoadingView {
    void onFavouritesLoaded();

    void resultFirtFavorites();
}
