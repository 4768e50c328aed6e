/*
 * Wraps the activity_music_search layout and exposes its views as typed, final fields so callers
 * avoid repeated id lookups. Both inflate overloads inflate the layout and then hand the new root
 * to bind. bind resolves every required id under that root in one fixed order and stops at the
 * first lookup that returns null, throwing an exception that names that id. When every lookup
 * succeeds, bind passes all results to the private constructor. The player bar is found as a plain
 * View and wrapped in its own nested binding, so its inner views are reached through
 * musicPlayerBar. Once built, the object holds only final references and does no further lookups.
 */
package com.gartaria.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.chip.Chip;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.gartaria.app.R;

/**
 * Implements ViewBinding so the layout root is reachable through getRoot. Every field is final and
 * assigned once in the constructor, so a binding reflects the view tree exactly as it was when
 * bind ran. If views are later replaced in that tree, the binding never picks them up.
 */
public final class ActivityMusicSearchBinding implements ViewBinding {
    /**
     * The layout root, kept private and exposed only through getRoot. bind casts the view it
     * receives to CoordinatorLayout before it reaches this field.
     */
    @NonNull
    private final CoordinatorLayout rootView;

    /**
     * First of six views for the brain card: the card, a cover image, a linear progress indicator,
     * a refresh button and two text views for subtitle and title. The duck, joke, nature, piano,
     * rain and story groups below repeat this same six-view shape with the same types.
     */
    @NonNull
    public final MaterialCardView brainCard;

    @NonNull
    public final ImageView brainCover;

    @NonNull
    public final LinearProgressIndicator brainLoading;

    @NonNull
    public final MaterialButton brainRefresh;

    @NonNull
    public final TextView brainSongSubtitle;

    @NonNull
    public final TextView brainSongTitle;

    /**
     * Duck group, same six types as the brain group. Each id is resolved on its own, so a change
     * to one group's views affects another group only through the order in which bind reports a
     * missing id.
     */
    @NonNull
    public final MaterialCardView duckCard;

    @NonNull
    public final ImageView duckCover;

    @NonNull
    public final LinearProgressIndicator duckLoading;

    @NonNull
    public final MaterialButton duckRefresh;

    @NonNull
    public final TextView duckSongSubtitle;

    @NonNull
    public final TextView duckSongTitle;

    /**
     * The hot song group has eight views rather than six. In place of a subtitle it has four text
     * views: singer, title and two labels. Code that handles all card groups alike cannot expect a
     * SongSubtitle field here.
     */
    @NonNull
    public final MaterialCardView hotSongCard;

    @NonNull
    public final ImageView hotSongCover;

    @NonNull
    public final LinearProgressIndicator hotSongLoading;

    @NonNull
    public final MaterialButton hotSongRefresh;

    @NonNull
    public final TextView hotSongSinger;

    @NonNull
    public final TextView hotSongTitle;

    @NonNull
    public final TextView hotSongTitleLabel;

    @NonNull
    public final TextView hotSongTrackLabel;

    @NonNull
    public final MaterialCardView jokeCard;

    @NonNull
    public final ImageView jokeCover;

    @NonNull
    public final LinearProgressIndicator jokeLoading;

    @NonNull
    public final MaterialButton jokeRefresh;

    @NonNull
    public final TextView jokeSongSubtitle;

    @NonNull
    public final TextView jokeSongTitle;

    /**
     * Chart area: a LinearLayout, a SwipeRefreshLayout and a NestedScrollView. Only the references
     * are kept; which of them contains which is not recorded in this class.
     */
    @NonNull
    public final LinearLayout musicChartContent;

    @NonNull
    public final SwipeRefreshLayout musicChartRefresh;

    @NonNull
    public final NestedScrollView musicChartScroll;

    /**
     * Download area: an empty-state text, a RecyclerView, a landing LinearLayout, an overflow
     * ImageButton, a path text, a SwipeRefreshLayout and a Chip. Each must have exactly this type
     * in the inflated tree, or bind fails with a ClassCastException at that view's lookup.
     */
    @NonNull
    public final TextView musicDownloadEmbeddedEmpty;

    @NonNull
    public final RecyclerView musicDownloadEmbeddedList;

    @NonNull
    public final LinearLayout musicDownloadLanding;

    @NonNull
    public final ImageButton musicDownloadOverflowButton;

    @NonNull
    public final TextView musicDownloadPathText;

    @NonNull
    public final SwipeRefreshLayout musicDownloadRefreshEmbedded;

    @NonNull
    public final Chip musicDownloadUpButton;

    /**
     * Holds a nested binding, not a View. Its contents come from LayoutMusicPlayerBarBinding.bind,
     * applied to the view that bind finds under R.id.musicPlayerBar.
     */
    @NonNull
    public final LayoutMusicPlayerBarBinding musicPlayerBar;

    /**
     * Playlist area: a FloatingActionButton, a CoordinatorLayout container, an empty-state text,
     * the list and its SwipeRefreshLayout.
     */
    @NonNull
    public final FloatingActionButton musicPlaylistAddButton;

    /**
     * Same type as the root but a separately looked-up view. getRoot returns rootView, never this
     * container.
     */
    @NonNull
    public final CoordinatorLayout musicPlaylistContainer;

    @NonNull
    public final TextView musicPlaylistEmpty;

    @NonNull
    public final RecyclerView musicPlaylistList;

    @NonNull
    public final SwipeRefreshLayout musicPlaylistRefresh;

    /**
     * One of four RecyclerView fields, together with musicDownloadEmbeddedList, musicPlaylistList
     * and musicSourceList. Each refers to a separate view with its own id.
     */
    @NonNull
    public final RecyclerView musicResultList;

    /**
     * Search chrome: app bar, button, content, empty-state text, header, input, lists, loading
     * indicator, pages, tabs and toolbar. Several of these are plain LinearLayout or FrameLayout
     * containers, kept so callers can show or hide whole regions.
     */
    @NonNull
    public final AppBarLayout musicSearchAppBar;

    @NonNull
    public final MaterialButton musicSearchButton;

    @NonNull
    public final ConstraintLayout musicSearchContent;

    @NonNull
    public final TextView musicSearchEmpty;

    @NonNull
    public final LinearLayout musicSearchHeader;

    @NonNull
    public final TextInputEditText musicSearchInput;

    @NonNull
    public final LinearLayout musicSearchLists;

    @NonNull
    public final LinearProgressIndicator musicSearchLoading;

    @NonNull
    public final FrameLayout musicSearchPages;

    @NonNull
    public final TabLayout musicSearchTabs;

    @NonNull
    public final MaterialToolbar musicSearchToolbar;

    /**
     * A separate list from musicResultList. Both are RecyclerView, so swapping their arguments in
     * bind's constructor call would still compile.
     */
    @NonNull
    public final RecyclerView musicSourceList;

    /**
     * Nature group, with the same six-view shape as the brain group.
     */
    @NonNull
    public final MaterialCardView natureCard;

    @NonNull
    public final ImageView natureCover;

    @NonNull
    public final LinearProgressIndicator natureLoading;

    @NonNull
    public final MaterialButton natureRefresh;

    @NonNull
    public final TextView natureSongSubtitle;

    @NonNull
    public final TextView natureSongTitle;

    /**
     * Piano group, with the same six-view shape as the brain group.
     */
    @NonNull
    public final MaterialCardView pianoCard;

    @NonNull
    public final ImageView pianoCover;

    @NonNull
    public final LinearProgressIndicator pianoLoading;

    @NonNull
    public final MaterialButton pianoRefresh;

    @NonNull
    public final TextView pianoSongSubtitle;

    @NonNull
    public final TextView pianoSongTitle;

    /**
     * Rain group, with the same six-view shape as the brain group.
     */
    @NonNull
    public final MaterialCardView rainCard;

    @NonNull
    public final ImageView rainCover;

    @NonNull
    public final LinearProgressIndicator rainLoading;

    @NonNull
    public final MaterialButton rainRefresh;

    @NonNull
    public final TextView rainSongSubtitle;

    @NonNull
    public final TextView rainSongTitle;

    /**
     * Story group, the last of the six-view card groups and the last ids that bind looks up.
     */
    @NonNull
    public final MaterialCardView storyCard;

    @NonNull
    public final ImageView storyCover;

    @NonNull
    public final LinearProgressIndicator storyLoading;

    @NonNull
    public final MaterialButton storyRefresh;

    @NonNull
    public final TextView storySongSubtitle;

    @NonNull
    public final TextView storySongTitle;

    /**
     * Private, so a binding can only be created through bind, directly or via the inflate
     * overloads. Parameters are positional and many share a type; there are twenty-two TextView
     * parameters alone. If two same-typed arguments are swapped in bind's call, the code still
     * compiles but fields point at the wrong views. Adding a view therefore needs four matching
     * edits: a field, a parameter here, a lookup in bind and an argument at bind's return.
     */
    private ActivityMusicSearchBinding(@NonNull CoordinatorLayout rootView,
            @NonNull MaterialCardView brainCard, @NonNull ImageView brainCover,
            @NonNull LinearProgressIndicator brainLoading, @NonNull MaterialButton brainRefresh,
            @NonNull TextView brainSongSubtitle, @NonNull TextView brainSongTitle,
            @NonNull MaterialCardView duckCard, @NonNull ImageView duckCover,
            @NonNull LinearProgressIndicator duckLoading, @NonNull MaterialButton duckRefresh,
            @NonNull TextView duckSongSubtitle, @NonNull TextView duckSongTitle,
            @NonNull MaterialCardView hotSongCard, @NonNull ImageView hotSongCover,
            @NonNull LinearProgressIndicator hotSongLoading, @NonNull MaterialButton hotSongRefresh,
            @NonNull TextView hotSongSinger, @NonNull TextView hotSongTitle,
            @NonNull TextView hotSongTitleLabel, @NonNull TextView hotSongTrackLabel,
            @NonNull MaterialCardView jokeCard, @NonNull ImageView jokeCover,
            @NonNull LinearProgressIndicator jokeLoading, @NonNull MaterialButton jokeRefresh,
            @NonNull TextView jokeSongSubtitle, @NonNull TextView jokeSongTitle,
            @NonNull LinearLayout musicChartContent, @NonNull SwipeRefreshLayout musicChartRefresh,
            @NonNull NestedScrollView musicChartScroll, @NonNull TextView musicDownloadEmbeddedEmpty,
            @NonNull RecyclerView musicDownloadEmbeddedList, @NonNull LinearLayout musicDownloadLanding,
            @NonNull ImageButton musicDownloadOverflowButton,
            @NonNull TextView musicDownloadPathText,
            @NonNull SwipeRefreshLayout musicDownloadRefreshEmbedded,
            @NonNull Chip musicDownloadUpButton,
            @NonNull LayoutMusicPlayerBarBinding musicPlayerBar,
            @NonNull FloatingActionButton musicPlaylistAddButton,
            @NonNull CoordinatorLayout musicPlaylistContainer,
            @NonNull TextView musicPlaylistEmpty, @NonNull RecyclerView musicPlaylistList,
            @NonNull SwipeRefreshLayout musicPlaylistRefresh,
            @NonNull RecyclerView musicResultList, @NonNull AppBarLayout musicSearchAppBar,
            @NonNull MaterialButton musicSearchButton,
            @NonNull ConstraintLayout musicSearchContent, @NonNull TextView musicSearchEmpty,
            @NonNull LinearLayout musicSearchHeader,
            @NonNull TextInputEditText musicSearchInput, @NonNull LinearLayout musicSearchLists,
            @NonNull LinearProgressIndicator musicSearchLoading,
            @NonNull FrameLayout musicSearchPages, @NonNull TabLayout musicSearchTabs,
            @NonNull MaterialToolbar musicSearchToolbar,
            @NonNull RecyclerView musicSourceList, @NonNull MaterialCardView natureCard,
            @NonNull ImageView natureCover, @NonNull LinearProgressIndicator natureLoading,
            @NonNull MaterialButton natureRefresh, @NonNull TextView natureSongSubtitle,
            @NonNull TextView natureSongTitle, @NonNull MaterialCardView pianoCard,
            @NonNull ImageView pianoCover, @NonNull LinearProgressIndicator pianoLoading,
            @NonNull MaterialButton pianoRefresh, @NonNull TextView pianoSongSubtitle,
            @NonNull TextView pianoSongTitle, @NonNull MaterialCardView rainCard,
            @NonNull ImageView rainCover, @NonNull LinearProgressIndicator rainLoading,
            @NonNull MaterialButton rainRefresh, @NonNull TextView rainSongSubtitle,
            @NonNull TextView rainSongTitle, @NonNull MaterialCardView storyCard,
            @NonNull ImageView storyCover, @NonNull LinearProgressIndicator storyLoading,
            @NonNull MaterialButton storyRefresh, @NonNull TextView storySongSubtitle,
            @NonNull TextView storySongTitle) {
        // Plain assignments with no checks. @NonNull is only an annotation and is not enforced at
        // run time, so the non-null guarantee rests on bind rejecting every null lookup before it
        // calls this constructor.
        this.rootView = rootView;
        this.brainCard = brainCard;
        this.brainCover = brainCover;
        this.brainLoading = brainLoading;
        this.brainRefresh = brainRefresh;
        this.brainSongSubtitle = brainSongSubtitle;
        this.brainSongTitle = brainSongTitle;
        this.duckCard = duckCard;
        this.duckCover = duckCover;
        this.duckLoading = duckLoading;
        this.duckRefresh = duckRefresh;
        this.duckSongSubtitle = duckSongSubtitle;
        this.duckSongTitle = duckSongTitle;
        this.hotSongCard = hotSongCard;
        this.hotSongCover = hotSongCover;
        this.hotSongLoading = hotSongLoading;
        this.hotSongRefresh = hotSongRefresh;
        this.hotSongSinger = hotSongSinger;
        this.hotSongTitle = hotSongTitle;
        this.hotSongTitleLabel = hotSongTitleLabel;
        this.hotSongTrackLabel = hotSongTrackLabel;
        this.jokeCard = jokeCard;
        this.jokeCover = jokeCover;
        this.jokeLoading = jokeLoading;
        this.jokeRefresh = jokeRefresh;
        this.jokeSongSubtitle = jokeSongSubtitle;
        this.jokeSongTitle = jokeSongTitle;
        this.musicChartContent = musicChartContent;
        this.musicChartRefresh = musicChartRefresh;
        this.musicChartScroll = musicChartScroll;
        this.musicDownloadEmbeddedEmpty = musicDownloadEmbeddedEmpty;
        this.musicDownloadEmbeddedList = musicDownloadEmbeddedList;
        this.musicDownloadLanding = musicDownloadLanding;
        this.musicDownloadOverflowButton = musicDownloadOverflowButton;
        this.musicDownloadPathText = musicDownloadPathText;
        this.musicDownloadRefreshEmbedded = musicDownloadRefreshEmbedded;
        this.musicDownloadUpButton = musicDownloadUpButton;
        // Stores the nested binding object built in bind, not the View that bind found for the
        // player bar.
        this.musicPlayerBar = musicPlayerBar;
        this.musicPlaylistAddButton = musicPlaylistAddButton;
        this.musicPlaylistContainer = musicPlaylistContainer;
        this.musicPlaylistEmpty = musicPlaylistEmpty;
        this.musicPlaylistList = musicPlaylistList;
        this.musicPlaylistRefresh = musicPlaylistRefresh;
        this.musicResultList = musicResultList;
        this.musicSearchAppBar = musicSearchAppBar;
        this.musicSearchButton = musicSearchButton;
        this.musicSearchContent = musicSearchContent;
        this.musicSearchEmpty = musicSearchEmpty;
        this.musicSearchHeader = musicSearchHeader;
        this.musicSearchInput = musicSearchInput;
        this.musicSearchLists = musicSearchLists;
        this.musicSearchLoading = musicSearchLoading;
        this.musicSearchPages = musicSearchPages;
        this.musicSearchTabs = musicSearchTabs;
        this.musicSearchToolbar = musicSearchToolbar;
        this.musicSourceList = musicSourceList;
        this.natureCard = natureCard;
        this.natureCover = natureCover;
        this.natureLoading = natureLoading;
        this.natureRefresh = natureRefresh;
        this.natureSongSubtitle = natureSongSubtitle;
        this.natureSongTitle = natureSongTitle;
        this.pianoCard = pianoCard;
        this.pianoCover = pianoCover;
        this.pianoLoading = pianoLoading;
        this.pianoRefresh = pianoRefresh;
        this.pianoSongSubtitle = pianoSongSubtitle;
        this.pianoSongTitle = pianoSongTitle;
        this.rainCard = rainCard;
        this.rainCover = rainCover;
        this.rainLoading = rainLoading;
        this.rainRefresh = rainRefresh;
        this.rainSongSubtitle = rainSongSubtitle;
        this.rainSongTitle = rainSongTitle;
        this.storyCard = storyCard;
        this.storyCover = storyCover;
        this.storyLoading = storyLoading;
        this.storyRefresh = storyRefresh;
        this.storySongSubtitle = storySongSubtitle;
        this.storySongTitle = storySongTitle;
    }

    /**
     * Narrows the return type from View to CoordinatorLayout, so callers can use CoordinatorLayout
     * methods without a cast. The object returned is the one passed to bind.
     */
    @Override
    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent and no attachment. Without a parent, the inflater creates no layout
     * params for the root from the layout's own root attributes, so whoever adds the root to a
     * container sets its layout params.
     */
    @NonNull
    public static ActivityMusicSearchBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * parent may be null only when attachToParent is false. If attachToParent is true and parent
     * is null, inflation still happens and the addView call below throws a NullPointerException.
     */
    @NonNull
    public static ActivityMusicSearchBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Always passes false for attaching, even when the caller asked to attach. A non-null
        // parent still supplies layout params for the root. With false, inflate returns the
        // layout's own top view instead of parent, and that top view is what bind must receive.
        View root = inflater.inflate(R.layout.activity_music_search, parent, false);
        // Attaching by hand after inflation gives the same tree as inflating with attach true,
        // while root keeps pointing at the layout's top view.
        if (attachToParent) {
            parent.addView(root);
        }
        // If bind throws here and attachToParent was true, root has already been added to parent
        // and stays there.
        return bind(root);
    }

    /**
     * Precondition: rootView must itself be a CoordinatorLayout, and each id below must be found
     * under it with the declared type. The method either returns a fully populated binding or
     * throws; it never returns a partial one.
     */
    @NonNull
    public static ActivityMusicSearchBinding bind(@NonNull View rootView) {
        // id always holds the view being looked up, so a missing one can be named in the exception.
        int id;
        // A labeled block used as a forward jump. Every failed lookup breaks out to the throw
        // after the block, while full success returns from inside it, so the code after the block
        // runs only on failure. The label shares its name with the String declared after the
        // block; labels live in their own namespace, so the two do not clash.
        missingId: {
            // Lookups run in alphabetical order of id name and stop at the first null. For
            // example, if brainCard is found but brainCover is not, id ends as R.id.brainCover.
            // The message then names brainCover, and brainLoading and every later id are never
            // looked up. Each call reports only one missing view.
            id = R.id.brainCard;
            // findChildViewById returns null when it finds no view with this id under rootView.
            // Its result type is inferred from the variable. So a view that exists with this id
            // but is not a MaterialCardView fails here with a ClassCastException rather than
            // taking the break.
            MaterialCardView brainCard = ViewBindings.findChildViewById(rootView, id);
            if (brainCard == null) {
                break missingId;
            }

            id = R.id.brainCover;
            ImageView brainCover = ViewBindings.findChildViewById(rootView, id);
            if (brainCover == null) {
                break missingId;
            }

            id = R.id.brainLoading;
            LinearProgressIndicator brainLoading = ViewBindings.findChildViewById(rootView, id);
            if (brainLoading == null) {
                break missingId;
            }

            id = R.id.brainRefresh;
            MaterialButton brainRefresh = ViewBindings.findChildViewById(rootView, id);
            if (brainRefresh == null) {
                break missingId;
            }

            id = R.id.brainSongSubtitle;
            TextView brainSongSubtitle = ViewBindings.findChildViewById(rootView, id);
            if (brainSongSubtitle == null) {
                break missingId;
            }

            id = R.id.brainSongTitle;
            TextView brainSongTitle = ViewBindings.findChildViewById(rootView, id);
            if (brainSongTitle == null) {
                break missingId;
            }

            // The duck lookups follow the brain ones. A layout missing views from both groups is
            // reported by its first missing brain id.
            id = R.id.duckCard;
            MaterialCardView duckCard = ViewBindings.findChildViewById(rootView, id);
            if (duckCard == null) {
                break missingId;
            }

            id = R.id.duckCover;
            ImageView duckCover = ViewBindings.findChildViewById(rootView, id);
            if (duckCover == null) {
                break missingId;
            }

            id = R.id.duckLoading;
            LinearProgressIndicator duckLoading = ViewBindings.findChildViewById(rootView, id);
            if (duckLoading == null) {
                break missingId;
            }

            id = R.id.duckRefresh;
            MaterialButton duckRefresh = ViewBindings.findChildViewById(rootView, id);
            if (duckRefresh == null) {
                break missingId;
            }

            id = R.id.duckSongSubtitle;
            TextView duckSongSubtitle = ViewBindings.findChildViewById(rootView, id);
            if (duckSongSubtitle == null) {
                break missingId;
            }

            id = R.id.duckSongTitle;
            TextView duckSongTitle = ViewBindings.findChildViewById(rootView, id);
            if (duckSongTitle == null) {
                break missingId;
            }

            // Eight hot song lookups, including the four text views that the other card groups do
            // not have.
            id = R.id.hotSongCard;
            MaterialCardView hotSongCard = ViewBindings.findChildViewById(rootView, id);
            if (hotSongCard == null) {
                break missingId;
            }

            id = R.id.hotSongCover;
            ImageView hotSongCover = ViewBindings.findChildViewById(rootView, id);
            if (hotSongCover == null) {
                break missingId;
            }

            id = R.id.hotSongLoading;
            LinearProgressIndicator hotSongLoading = ViewBindings.findChildViewById(rootView, id);
            if (hotSongLoading == null) {
                break missingId;
            }

            id = R.id.hotSongRefresh;
            MaterialButton hotSongRefresh = ViewBindings.findChildViewById(rootView, id);
            if (hotSongRefresh == null) {
                break missingId;
            }

            id = R.id.hotSongSinger;
            TextView hotSongSinger = ViewBindings.findChildViewById(rootView, id);
            if (hotSongSinger == null) {
                break missingId;
            }

            id = R.id.hotSongTitle;
            TextView hotSongTitle = ViewBindings.findChildViewById(rootView, id);
            if (hotSongTitle == null) {
                break missingId;
            }

            id = R.id.hotSongTitleLabel;
            TextView hotSongTitleLabel = ViewBindings.findChildViewById(rootView, id);
            if (hotSongTitleLabel == null) {
                break missingId;
            }

            id = R.id.hotSongTrackLabel;
            TextView hotSongTrackLabel = ViewBindings.findChildViewById(rootView, id);
            if (hotSongTrackLabel == null) {
                break missingId;
            }

            // The joke group comes before every music-prefixed id. The whole run follows id names
            // alphabetically, not the on-screen position of the views.
            id = R.id.jokeCard;
            MaterialCardView jokeCard = ViewBindings.findChildViewById(rootView, id);
            if (jokeCard == null) {
                break missingId;
            }

            id = R.id.jokeCover;
            ImageView jokeCover = ViewBindings.findChildViewById(rootView, id);
            if (jokeCover == null) {
                break missingId;
            }

            id = R.id.jokeLoading;
            LinearProgressIndicator jokeLoading = ViewBindings.findChildViewById(rootView, id);
            if (jokeLoading == null) {
                break missingId;
            }

            id = R.id.jokeRefresh;
            MaterialButton jokeRefresh = ViewBindings.findChildViewById(rootView, id);
            if (jokeRefresh == null) {
                break missingId;
            }

            id = R.id.jokeSongSubtitle;
            TextView jokeSongSubtitle = ViewBindings.findChildViewById(rootView, id);
            if (jokeSongSubtitle == null) {
                break missingId;
            }

            id = R.id.jokeSongTitle;
            TextView jokeSongTitle = ViewBindings.findChildViewById(rootView, id);
            if (jokeSongTitle == null) {
                break missingId;
            }

            // Chart containers are required just like leaf views. Removing one from the layout
            // makes bind throw even if no caller uses that field.
            id = R.id.musicChartContent;
            LinearLayout musicChartContent = ViewBindings.findChildViewById(rootView, id);
            if (musicChartContent == null) {
                break missingId;
            }

            id = R.id.musicChartRefresh;
            SwipeRefreshLayout musicChartRefresh = ViewBindings.findChildViewById(rootView, id);
            if (musicChartRefresh == null) {
                break missingId;
            }

            id = R.id.musicChartScroll;
            NestedScrollView musicChartScroll = ViewBindings.findChildViewById(rootView, id);
            if (musicChartScroll == null) {
                break missingId;
            }

            // Download views. The Chip lookup at musicDownloadUpButton is typed, so a plain Button
            // with that id would throw a ClassCastException, not report a missing view.
            id = R.id.musicDownloadEmbeddedEmpty;
            TextView musicDownloadEmbeddedEmpty = ViewBindings.findChildViewById(rootView, id);
            if (musicDownloadEmbeddedEmpty == null) {
                break missingId;
            }

            id = R.id.musicDownloadEmbeddedList;
            RecyclerView musicDownloadEmbeddedList = ViewBindings.findChildViewById(rootView, id);
            if (musicDownloadEmbeddedList == null) {
                break missingId;
            }

            id = R.id.musicDownloadLanding;
            LinearLayout musicDownloadLanding = ViewBindings.findChildViewById(rootView, id);
            if (musicDownloadLanding == null) {
                break missingId;
            }

            id = R.id.musicDownloadOverflowButton;
            ImageButton musicDownloadOverflowButton = ViewBindings.findChildViewById(rootView, id);
            if (musicDownloadOverflowButton == null) {
                break missingId;
            }

            id = R.id.musicDownloadPathText;
            TextView musicDownloadPathText = ViewBindings.findChildViewById(rootView, id);
            if (musicDownloadPathText == null) {
                break missingId;
            }

            id = R.id.musicDownloadRefreshEmbedded;
            SwipeRefreshLayout musicDownloadRefreshEmbedded = ViewBindings.findChildViewById(rootView, id);
            if (musicDownloadRefreshEmbedded == null) {
                break missingId;
            }

            id = R.id.musicDownloadUpButton;
            Chip musicDownloadUpButton = ViewBindings.findChildViewById(rootView, id);
            if (musicDownloadUpButton == null) {
                break missingId;
            }

            // Fetched as a plain View because only its presence is checked here. Its typed
            // children are resolved by the nested binding.
            id = R.id.musicPlayerBar;
            View musicPlayerBar = ViewBindings.findChildViewById(rootView, id);
            if (musicPlayerBar == null) {
                break missingId;
            }
            // Runs only after the null check, so LayoutMusicPlayerBarBinding.bind never receives
            // null. Any exception it throws propagates out of this method as it is, without
            // reaching the missing-view throw below.
            LayoutMusicPlayerBarBinding binding_musicPlayerBar = LayoutMusicPlayerBarBinding.bind(musicPlayerBar);

            // Playlist lookups resume after the nested binding. A missing playlist view is
            // reported only once the player bar's own binding has been built.
            id = R.id.musicPlaylistAddButton;
            FloatingActionButton musicPlaylistAddButton = ViewBindings.findChildViewById(rootView, id);
            if (musicPlaylistAddButton == null) {
                break missingId;
            }

            // Looked up by its own id. The root's CoordinatorLayout type is checked separately, by
            // the cast at the return.
            id = R.id.musicPlaylistContainer;
            CoordinatorLayout musicPlaylistContainer = ViewBindings.findChildViewById(rootView, id);
            if (musicPlaylistContainer == null) {
                break missingId;
            }

            id = R.id.musicPlaylistEmpty;
            TextView musicPlaylistEmpty = ViewBindings.findChildViewById(rootView, id);
            if (musicPlaylistEmpty == null) {
                break missingId;
            }

            id = R.id.musicPlaylistList;
            RecyclerView musicPlaylistList = ViewBindings.findChildViewById(rootView, id);
            if (musicPlaylistList == null) {
                break missingId;
            }

            id = R.id.musicPlaylistRefresh;
            SwipeRefreshLayout musicPlaylistRefresh = ViewBindings.findChildViewById(rootView, id);
            if (musicPlaylistRefresh == null) {
                break missingId;
            }

            // The search result list is resolved separately from musicSourceList, which is looked
            // up further down.
            id = R.id.musicResultList;
            RecyclerView musicResultList = ViewBindings.findChildViewById(rootView, id);
            if (musicResultList == null) {
                break missingId;
            }

            // Search chrome lookups, from app bar through toolbar, all required.
            id = R.id.musicSearchAppBar;
            AppBarLayout musicSearchAppBar = ViewBindings.findChildViewById(rootView, id);
            if (musicSearchAppBar == null) {
                break missingId;
            }

            id = R.id.musicSearchButton;
            MaterialButton musicSearchButton = ViewBindings.findChildViewById(rootView, id);
            if (musicSearchButton == null) {
                break missingId;
            }

            id = R.id.musicSearchContent;
            ConstraintLayout musicSearchContent = ViewBindings.findChildViewById(rootView, id);
            if (musicSearchContent == null) {
                break missingId;
            }

            id = R.id.musicSearchEmpty;
            TextView musicSearchEmpty = ViewBindings.findChildViewById(rootView, id);
            if (musicSearchEmpty == null) {
                break missingId;
            }

            id = R.id.musicSearchHeader;
            LinearLayout musicSearchHeader = ViewBindings.findChildViewById(rootView, id);
            if (musicSearchHeader == null) {
                break missingId;
            }

            id = R.id.musicSearchInput;
            TextInputEditText musicSearchInput = ViewBindings.findChildViewById(rootView, id);
            if (musicSearchInput == null) {
                break missingId;
            }

            id = R.id.musicSearchLists;
            LinearLayout musicSearchLists = ViewBindings.findChildViewById(rootView, id);
            if (musicSearchLists == null) {
                break missingId;
            }

            id = R.id.musicSearchLoading;
            LinearProgressIndicator musicSearchLoading = ViewBindings.findChildViewById(rootView, id);
            if (musicSearchLoading == null) {
                break missingId;
            }

            id = R.id.musicSearchPages;
            FrameLayout musicSearchPages = ViewBindings.findChildViewById(rootView, id);
            if (musicSearchPages == null) {
                break missingId;
            }

            id = R.id.musicSearchTabs;
            TabLayout musicSearchTabs = ViewBindings.findChildViewById(rootView, id);
            if (musicSearchTabs == null) {
                break missingId;
            }

            id = R.id.musicSearchToolbar;
            MaterialToolbar musicSearchToolbar = ViewBindings.findChildViewById(rootView, id);
            if (musicSearchToolbar == null) {
                break missingId;
            }

            id = R.id.musicSourceList;
            RecyclerView musicSourceList = ViewBindings.findChildViewById(rootView, id);
            if (musicSourceList == null) {
                break missingId;
            }

            // Nature group lookups. The remaining card groups follow in alphabetical order.
            id = R.id.natureCard;
            MaterialCardView natureCard = ViewBindings.findChildViewById(rootView, id);
            if (natureCard == null) {
                break missingId;
            }

            id = R.id.natureCover;
            ImageView natureCover = ViewBindings.findChildViewById(rootView, id);
            if (natureCover == null) {
                break missingId;
            }

            id = R.id.natureLoading;
            LinearProgressIndicator natureLoading = ViewBindings.findChildViewById(rootView, id);
            if (natureLoading == null) {
                break missingId;
            }

            id = R.id.natureRefresh;
            MaterialButton natureRefresh = ViewBindings.findChildViewById(rootView, id);
            if (natureRefresh == null) {
                break missingId;
            }

            id = R.id.natureSongSubtitle;
            TextView natureSongSubtitle = ViewBindings.findChildViewById(rootView, id);
            if (natureSongSubtitle == null) {
                break missingId;
            }

            id = R.id.natureSongTitle;
            TextView natureSongTitle = ViewBindings.findChildViewById(rootView, id);
            if (natureSongTitle == null) {
                break missingId;
            }

            // Piano group lookups, same six types as the other card groups.
            id = R.id.pianoCard;
            MaterialCardView pianoCard = ViewBindings.findChildViewById(rootView, id);
            if (pianoCard == null) {
                break missingId;
            }

            id = R.id.pianoCover;
            ImageView pianoCover = ViewBindings.findChildViewById(rootView, id);
            if (pianoCover == null) {
                break missingId;
            }

            id = R.id.pianoLoading;
            LinearProgressIndicator pianoLoading = ViewBindings.findChildViewById(rootView, id);
            if (pianoLoading == null) {
                break missingId;
            }

            id = R.id.pianoRefresh;
            MaterialButton pianoRefresh = ViewBindings.findChildViewById(rootView, id);
            if (pianoRefresh == null) {
                break missingId;
            }

            id = R.id.pianoSongSubtitle;
            TextView pianoSongSubtitle = ViewBindings.findChildViewById(rootView, id);
            if (pianoSongSubtitle == null) {
                break missingId;
            }

            id = R.id.pianoSongTitle;
            TextView pianoSongTitle = ViewBindings.findChildViewById(rootView, id);
            if (pianoSongTitle == null) {
                break missingId;
            }

            // Rain group lookups, same six types as the other card groups.
            id = R.id.rainCard;
            MaterialCardView rainCard = ViewBindings.findChildViewById(rootView, id);
            if (rainCard == null) {
                break missingId;
            }

            id = R.id.rainCover;
            ImageView rainCover = ViewBindings.findChildViewById(rootView, id);
            if (rainCover == null) {
                break missingId;
            }

            id = R.id.rainLoading;
            LinearProgressIndicator rainLoading = ViewBindings.findChildViewById(rootView, id);
            if (rainLoading == null) {
                break missingId;
            }

            id = R.id.rainRefresh;
            MaterialButton rainRefresh = ViewBindings.findChildViewById(rootView, id);
            if (rainRefresh == null) {
                break missingId;
            }

            id = R.id.rainSongSubtitle;
            TextView rainSongSubtitle = ViewBindings.findChildViewById(rootView, id);
            if (rainSongSubtitle == null) {
                break missingId;
            }

            id = R.id.rainSongTitle;
            TextView rainSongTitle = ViewBindings.findChildViewById(rootView, id);
            if (rainSongTitle == null) {
                break missingId;
            }

            // Story group lookups, the last six required ids.
            id = R.id.storyCard;
            MaterialCardView storyCard = ViewBindings.findChildViewById(rootView, id);
            if (storyCard == null) {
                break missingId;
            }

            id = R.id.storyCover;
            ImageView storyCover = ViewBindings.findChildViewById(rootView, id);
            if (storyCover == null) {
                break missingId;
            }

            id = R.id.storyLoading;
            LinearProgressIndicator storyLoading = ViewBindings.findChildViewById(rootView, id);
            if (storyLoading == null) {
                break missingId;
            }

            id = R.id.storyRefresh;
            MaterialButton storyRefresh = ViewBindings.findChildViewById(rootView, id);
            if (storyRefresh == null) {
                break missingId;
            }

            id = R.id.storySongSubtitle;
            TextView storySongSubtitle = ViewBindings.findChildViewById(rootView, id);
            if (storySongSubtitle == null) {
                break missingId;
            }

            // The final lookup. Passing it means every required id was found, so the return below
            // always receives non-null views.
            id = R.id.storySongTitle;
            TextView storySongTitle = ViewBindings.findChildViewById(rootView, id);
            if (storySongTitle == null) {
                break missingId;
            }

            // The cast to CoordinatorLayout runs only after every lookup has succeeded. A tree
            // with all ids but a different root type fails here with a ClassCastException, not
            // with the missing-view message. Arguments must follow the constructor's parameter
            // order exactly, with binding_musicPlayerBar in the nested-binding slot.
            return new ActivityMusicSearchBinding((CoordinatorLayout) rootView, brainCard, brainCover,
                    brainLoading, brainRefresh, brainSongSubtitle, brainSongTitle, duckCard,
                    duckCover, duckLoading, duckRefresh, duckSongSubtitle, duckSongTitle, hotSongCard,
                    hotSongCover, hotSongLoading, hotSongRefresh, hotSongSinger, hotSongTitle,
                    hotSongTitleLabel, hotSongTrackLabel, jokeCard, jokeCover, jokeLoading, jokeRefresh,
                    jokeSongSubtitle, jokeSongTitle, musicChartContent, musicChartRefresh,
                    musicChartScroll, musicDownloadEmbeddedEmpty, musicDownloadEmbeddedList,
                    musicDownloadLanding, musicDownloadOverflowButton, musicDownloadPathText,
                    musicDownloadRefreshEmbedded, musicDownloadUpButton, binding_musicPlayerBar,
                    musicPlaylistAddButton, musicPlaylistContainer, musicPlaylistEmpty, musicPlaylistList,
                    musicPlaylistRefresh, musicResultList, musicSearchAppBar, musicSearchButton,
                    musicSearchContent, musicSearchEmpty, musicSearchHeader, musicSearchInput,
                    musicSearchLists, musicSearchLoading, musicSearchPages, musicSearchTabs,
                    musicSearchToolbar, musicSourceList, natureCard, natureCover, natureLoading,
                    natureRefresh, natureSongSubtitle, natureSongTitle, pianoCard, pianoCover,
                    pianoLoading, pianoRefresh, pianoSongSubtitle, pianoSongTitle, rainCard, rainCover,
                    rainLoading, rainRefresh, rainSongSubtitle, rainSongTitle, storyCard, storyCover,
                    storyLoading, storyRefresh, storySongSubtitle, storySongTitle);
        }
        // Reached only through a break, so id still holds the lookup that returned null.
        // getResourceName gives the full "package:type/entry" form, for example
        // "com.gartaria.app:id/brainCard". Every id here comes from R.id, so the name resolves and no
        // Resources.NotFoundException is expected.
        String missingId = rootView.getResources().getResourceName(id);
        // Throws instead of returning null, so callers never receive a binding with unset fields.
        // The message is the fixed prefix followed by the resource name built above.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
