/*
 * Shows a paged, two-column staggered grid of items fetched from a list endpoint, with category
 * chips, a search dialog, a sort/orientation filter and page-number controls in a sliding tab
 * card. newInstance stores the title and three endpoints as arguments, onCreate reads and
 * normalizes them, and onViewCreated wires the views and starts the first load. The controls share
 * mutable fields (page, search, category_id, category_name, sortMode, orientationMode): each
 * control changes some of them and then calls loadWallpapers, which sends all of them as query
 * parameters. Items whose name carries an hour-count marker stay hidden until that many hours have
 * passed since a first-use time kept in MMKV.
 */
package com.gartaria.app.fragment;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.iyutong.tool.Ytool;
import cn.iyutong.tool.utils.DensityUtils;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.chip.Chip;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.kongzue.baseokhttp.util.JsonList;
import com.kongzue.baseokhttp.util.JsonMap;
import com.kongzue.baseokhttp.x.Get;
import com.kongzue.baseokhttp.x.interfaces.JsonResponseListener;
import com.kongzue.baseokhttp.x.util.BaseHttpRequest;
import com.kongzue.dialogx.dialogs.InputDialog;
import com.kongzue.dialogx.dialogs.MessageMenu;
import com.kongzue.dialogx.dialogs.PopTip;
import com.kongzue.dialogx.dialogs.TipDialog;
import com.kongzue.dialogx.dialogs.WaitDialog;
import com.kongzue.dialogx.interfaces.OnMenuButtonClickListener;
import com.kongzue.dialogx.interfaces.OnMenuItemSelectListener;
import com.gartaria.app.R;
import com.gartaria.app.activity.NovaFavoritesActivity;
import com.gartaria.app.activity.NovaTopicActivity;
import com.gartaria.app.adapter.TabAdapter;
import com.gartaria.app.adapter.WallpaperCollectionAdapter;
import com.gartaria.app.tool.Atool;
import com.gartaria.app.util.DialogStyler;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.List;

public class WallpaperCollection extends Fragment {

    /**
     * Bundle keys that newInstance writes and onCreate reads back, so the configuration survives
     * fragment recreation.
     */
    private static final String ARG_TITLE = "arg_title";
    private static final String ARG_ENDPOINT = "arg_endpoint";
    private static final String ARG_DETAIL_ENDPOINT = "arg_detail_endpoint";
    private static final String ARG_CATEGORY_ENDPOINT = "arg_category_endpoint";
    /**
     * Defaults used when no arguments exist or a value is absent. The list and category paths
     * start with a slash and the detail path does not; onCreate brings caller values into the same
     * shape.
     */
    private static final String DEFAULT_TITLE = "综合集";
    private static final String DEFAULT_LIST_ENDPOINT = "/wallpapers";
    private static final String DEFAULT_DETAIL_ENDPOINT = "wallpapers";
    private static final String DEFAULT_CATEGORY_ENDPOINT = "/categories";

    /**
     * Four sort/orientation pairs, in the order the filter dialog lists them. Index 0 (latest,
     * vertical) matches the initial sortMode and orientationMode, and findCurrentFilterIndex also
     * falls back to index 0.
     */
    private static final FilterOption[] FILTER_OPTIONS = new FilterOption[]{
            new FilterOption(R.string.wallpaper_filter_latest_vertical, "latest", "vertical"),
            new FilterOption(R.string.wallpaper_filter_latest_horizontal, "latest", "horizontal"),
            new FilterOption(R.string.wallpaper_filter_hot_vertical, "hot", "vertical"),
            new FilterOption(R.string.wallpaper_filter_hot_horizontal, "hot", "horizontal")
    };

    // 用于记录首次使用时间
    private long firstUseTime = 0;
    /**
     * These four fields hold the defaults until onCreate overwrites them from the arguments.
     */
    private String title = DEFAULT_TITLE;
    private String listEndpoint = DEFAULT_LIST_ENDPOINT;
    private String detailEndpoint = DEFAULT_DETAIL_ENDPOINT;
    private String categoryEndpoint = DEFAULT_CATEGORY_ENDPOINT;

    /**
     * Uses the default category endpoint for callers that only configure the list and detail
     * endpoints.
     */
    public static WallpaperCollection newInstance(String title, String listEndpoint, String detailEndpoint) {
        return newInstance(title, listEndpoint, detailEndpoint, DEFAULT_CATEGORY_ENDPOINT);
    }

    /**
     * Values are only stored here; onCreate normalizes the slashes, so callers may pass paths with
     * or without them. Bundle.getString with a default also turns an explicit null into the
     * default.
     */
    public static WallpaperCollection newInstance(String title, String listEndpoint, String detailEndpoint, String categoryEndpoint) {
        WallpaperCollection fragment = new WallpaperCollection();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_ENDPOINT, listEndpoint);
        args.putString(ARG_DETAIL_ENDPOINT, detailEndpoint);
        args.putString(ARG_CATEGORY_ENDPOINT, categoryEndpoint);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Kept so refreshWallpapers can reload without a view argument. onDestroyView clears it.
     */
    private View rootView;
    private RecyclerView recyclerView;
    private MaterialToolbar toolbar;
    /**
     * The grid adapter, the page-tab card and its adapter, and the swipe layout are
     * package-private, unlike the other view fields.
     */
    WallpaperCollectionAdapter adapter;
    MaterialCardView tabCardView;
    TabAdapter tabAdapter;
    SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView categoryRecyclerView;
    private CategoryAdapter categoryAdapter;

    // 初始化首次使用时间的方法
    private void initFirstUseTime() {
        // 使用MMKV存储应用的第一次使用时间
        MMKV mmkv = MMKV.mmkvWithID("app_usage");
        // A stored 0 means no time has been recorded yet. The first call saves the current time,
        // and later calls reuse that value, so the hour count keeps growing across launches.
        firstUseTime = mmkv.decodeLong("first_use_time", 0);
        // 如果是第一次使用，记录当前时间
        if (firstUseTime == 0) {
            firstUseTime = System.currentTimeMillis();
            mmkv.encode("first_use_time", firstUseTime);
        }
    }

    // 计算应用使用时长（小时）
    private long getUsageHours() {
        // Integer division truncates to whole hours. For example, 5,400,000 ms (1.5 h) gives 1, so
        // an item that needs 2 hours stays hidden.
        long usageMillis = System.currentTimeMillis() - firstUseTime;
        return usageMillis / (1000 * 60 * 60); // 转换为小时
    }

    // 检查条目标题中的使用时长限制
    private boolean shouldShowItem(JsonMap item) {
        String title = item.getString("name");
        Log.d("WallpaperDebug", "Item title: " + title);

        // Only the first marker in the name is read. Example: for a name ending in
        // "$&&{sj:24}&&$", the substring between the opening marker and the closing "}&&$" is
        // "24", so the item is shown only once usageHours reaches 24.
        if (title.contains("$&&{sj:")) {
            int startIndex = title.indexOf("$&&{sj:") + "$&&{sj:".length();
            int endIndex = title.indexOf("}&&$", startIndex);
            Log.d("WallpaperDebug", "Start index: " + startIndex + ", End index: " + endIndex);

            // If the closing marker is missing, indexOf returns -1. If nothing sits between the
            // markers, endIndex equals startIndex. In both cases this test fails and the item is
            // shown.
            if (endIndex > startIndex) {
                try {
                    String numberStr = title.substring(startIndex, endIndex);
                    Log.d("WallpaperDebug", "Extracted number string: " + numberStr);

                    // Text that is not a plain integer, such as " 24" with a space, throws here
                    // and falls through to the catch, which shows the item.
                    int requiredHours = Integer.parseInt(numberStr);
                    long usageHours = getUsageHours();
                    Log.d("WallpaperDebug", "Required hours: " + requiredHours + ", Usage hours: " + usageHours);

                    return usageHours >= requiredHours;
                } catch (NumberFormatException e) {
                    Log.e("WallpaperDebug", "Number format exception", e);
                    return true; // 如果无法解析数字，默认显示
                }
            }
        }
        return true; // 如果没有限制标记，默认显示
    }

    /**
     * Reads the arguments and normalizes the endpoints. This runs before onViewCreated, which
     * relies on filterEnabled and the endpoint fields already being final.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            title = args.getString(ARG_TITLE, DEFAULT_TITLE);
            listEndpoint = args.getString(ARG_ENDPOINT, DEFAULT_LIST_ENDPOINT);
            detailEndpoint = args.getString(ARG_DETAIL_ENDPOINT, DEFAULT_DETAIL_ENDPOINT);
            categoryEndpoint = args.getString(ARG_CATEGORY_ENDPOINT, DEFAULT_CATEGORY_ENDPOINT);

            // 确保listEndpoint以/开头
            if (listEndpoint != null && !listEndpoint.startsWith("/")) {
                listEndpoint = "/" + listEndpoint;
            }
            // 确保detailEndpoint不以/开头
            if (detailEndpoint != null && detailEndpoint.startsWith("/")) {
                // The regex strips every leading slash. For example, "//wallpapers" becomes
                // "wallpapers". The list and category paths instead get a single slash prepended
                // only when they lack one.
                detailEndpoint = detailEndpoint.replaceFirst("^/+", "");
            }
            // 确保categoryEndpoint以/开头
            if (categoryEndpoint != null && !categoryEndpoint.startsWith("/")) {
                categoryEndpoint = "/" + categoryEndpoint;
            }

            // For these two exact list/detail pairs, the sort/orientation filter is turned off.
            // onViewCreated then hides the filter menu item and clears the subtitle.
            boolean isLegacyWallpaper = DEFAULT_LIST_ENDPOINT.equals(listEndpoint)
                    && DEFAULT_DETAIL_ENDPOINT.equals(detailEndpoint);
            boolean isLegacyCollection = "/app-collections".equals(listEndpoint)
                    && "app-collections".equals(detailEndpoint);

            if (isLegacyWallpaper || isLegacyCollection) {
                filterEnabled = false;
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_wallpaper_collection, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // firstUseTime is loaded before the first loadWallpapers call below, because
        // shouldShowItem compares against it when the response arrives.
        rootView = view;
        // 初始化首次使用时间
        initFirstUseTime();
        toolbar = view.findViewById(R.id.topAppBar);
        if (toolbar != null) {
            toolbar.setTitle(title);
            if (filterEnabled) {
                updateToolbarSubtitle();
            } else {
                toolbar.setSubtitle(null);
                Menu menu = toolbar.getMenu();
                MenuItem filterItem = menu != null ? menu.findItem(R.id.action_filter) : null;
                if (filterItem != null) {
                    filterItem.setVisible(false);
                }
            }
        }

        // 状态栏处理
        View appBarLayout = view.findViewById(R.id.appBarLayout);
        View statusBarSpacer = view.findViewById(R.id.statusBarSpacer);

        if (appBarLayout != null && statusBarSpacer != null) {
            // Sizes the spacer to the top status-bar inset. The height is reassigned only when it
            // differs, so repeated inset dispatches do not cause extra layout passes. The insets
            // are returned unconsumed, so child views still receive them.
            ViewCompat.setOnApplyWindowInsetsListener(appBarLayout, (v, insets) -> {
                int statusBarHeight = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top;
                if (statusBarSpacer.getLayoutParams().height != statusBarHeight) {
                    ViewGroup.LayoutParams layoutParams = statusBarSpacer.getLayoutParams();
                    layoutParams.height = statusBarHeight;
                    statusBarSpacer.setLayoutParams(layoutParams);
                }
                return insets;
            });
            // 确保立即应用
            ViewCompat.requestApplyInsets(appBarLayout);
        }

        recyclerView = view.findViewById(R.id.recyclerView);

        // Two vertical columns. isRecyclerViewAtBottom has a matching branch for this layout
        // manager type.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(layoutManager);
        tabCardView = view.findViewById(R.id.tabcardview);
        RecyclerView tabRecyclerView = view.findViewById(R.id.tabrecyclerview);
        // The page-number tabs scroll horizontally, and overscroll glow is disabled for them.
        tabRecyclerView.setLayoutManager(new LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false));
        tabAdapter = new TabAdapter();
        tabRecyclerView.setAdapter(tabAdapter);
        tabRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        adapter = new WallpaperCollectionAdapter();

        // 在这里设置标题显示控制
        adapter.setShowTitle("app-collections".equals(detailEndpoint));

        // Opens NovaTopicActivity with the clicked item's id, its raw name as the title, and
        // detailEndpoint under the "urlid" key.
        adapter.setOnItemClickListener((holder, item, position) -> {
            Intent intent = new Intent(requireContext(), NovaTopicActivity.class);
            intent.putExtra("id", item.getInt("id"));
            intent.putExtra("urlid", detailEndpoint);
            intent.putExtra("title", item.getString("name"));
            startActivity(intent);
        });
        recyclerView.setAdapter(adapter);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        // Pull-to-refresh reloads the current page with all current filters. It does not reset
        // page.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            // 在这里刷新数据
            loadWallpapers(view);
        });
        // The spinner is turned on before the first request, and every branch of the response
        // handler turns it off.
        swipeRefreshLayout.setRefreshing(true);
        loadWallpapers(view);
        setupPageButtons(view);
        // 初始化分类TabView
        initCategoryView(view);

        // On each scroll event, if the last item is visible and there is more than one page,
        // setShowTab(false) is called. If the grid is not at the bottom, setShowTab(true) is
        // called. At the bottom with a single page, nothing is called.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (isRecyclerViewAtBottom(recyclerView)){
                    if (totalPages > 1){
                        setShowTab(false);
                    }
                }else {
                    // 到达顶部或者不在底部都显示tab
                    setShowTab(true);
                }
            }
        });

        if (toolbar != null) {
            // Menu clicks go to onToolbarMenuItemClick with this view, so search and category
            // changes can reload the grid.
            toolbar.setOnMenuItemClickListener(item -> onToolbarMenuItemClick(view, item));
        }
    }

    /**
     * Fills the chip row. "全部" is prepended at position 0, so each chip position is one more than
     * its index in the response's data list; getCategoryAndSetFilter undoes that offset. On a
     * failed response nothing changes, and the row keeps whatever visibility the layout gives it.
     */
    private void loadCategories() {
        Get.getRequest(requireContext(), categoryEndpoint)
                .go(new JsonResponseListener() {
                    @Override
                    public void onResponse(BaseHttpRequest baseHttpRequest, JsonMap jsonMap, Exception e) {
                        if (jsonMap.getBoolean("success")) {
                            // 将JsonMap转换为String列表并添加"全部"选项
                            List<String> categories = Ytool.JsonListToString(jsonMap.getList("data"), "name");
                            categories.add(0, "全部"); // 在列表开头添加"全部"选项
                            categoryAdapter.refresh(categories);

                            // 显示分类列表
                            categoryRecyclerView.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    /**
     * Fetches the category list again rather than caching it, then maps a chip position to data
     * entry index - 1. For example, chip 3 selects data[2]. category_id and category_name are set
     * before the callback runs, so chips rebound in the callback see the new name.
     */
    private void getCategoryAndSetFilter(int index, CategoryLoadCallback callback) {
        Get.getRequest(requireContext(), categoryEndpoint)
                .go(new JsonResponseListener() {
                    @Override
                    public void onResponse(BaseHttpRequest baseHttpRequest, JsonMap jsonMap, Exception e) {
                        if (jsonMap.getBoolean("success")) {
                            JsonList categories = jsonMap.getList("data");
                            // 确保不越界
                            if (index - 1 < categories.size()) {
                                category_id = categories.getJsonMap(index - 1).getInt("id");
                                category_name = categories.getJsonMap(index - 1).getString("name");

                                // 回调通知分类加载完成
                                if (callback != null) {
                                    callback.onCategoryLoaded();
                                }
                            } else {
                                // 索引超出范围的回调
                                if (callback != null) {
                                    callback.onError("分类索引超出范围");
                                }
                            }
                        } else {
                            // 错误回调
                            if (callback != null) {
                                callback.onError("获取分类失败");
                            }
                        }
                    }
                });
    }

    // 分类加载回调接口
    interface CategoryLoadCallback {
        /**
         * Called after category_id and category_name are updated. onError receives a message for
         * an out-of-range index or an unsuccessful response.
         */
        void onCategoryLoaded();
        void onError(String message);
    }

    /**
     * Index into the category menu's list, where 0 is "全部". Choosing "全部" stores -1, and
     * setSelection clamps that back to 0.
     */
    int selectMenuIndex = 0;
    /**
     * Drives each chip's checked state and the menu's preselection. "全部" means no category filter.
     */
    String category_name = "全部";
    /**
     * One-based page number. It is reset to 1 by every search, category or filter change.
     */
    int page = 1;
    /**
     * Number of items requested per page.
     */
    int limit =100;
    /**
     * -1 means no category. loadWallpapers then sends an empty category_id parameter.
     */
    int category_id = -1;
    String search="";
    /**
     * Replaced by pagination.totalPages from each successful response. Starting at 1 makes the
     * next-page button refuse until the first response arrives.
     */
    int totalPages = 1;
    /**
     * Together with orientationMode, this starts at FILTER_OPTIONS[0]. Both are sent as the sort
     * and orientation parameters.
     */
    private String sortMode = "latest";
    private String orientationMode = "vertical";
    /**
     * Cleared in onCreate for the two legacy endpoint pairs. Every filter entry point checks it.
     */
    private boolean filterEnabled = true;

    /**
     * One choice in the filter dialog: a string resource for its label plus the sort and
     * orientation values it applies.
     */
    private static final class FilterOption {
        final int labelRes;
        final String sortValue;
        final String orientationValue;

        FilterOption(int labelRes, String sortValue, String orientationValue) {
            this.labelRes = labelRes;
            this.sortValue = sortValue;
            this.orientationValue = orientationValue;
        }

        /**
         * TextUtils.equals treats two nulls as equal and never throws on null.
         */
        boolean matches(String currentSort, String currentOrientation) {
            return TextUtils.equals(this.sortValue, currentSort)
                    && TextUtils.equals(this.orientationValue, currentOrientation);
        }
    }
    /**
     * The grid is cleared and shown as loading before the request, so an old page is never visible
     * while a new one is fetched. All query parameters are read from the shared fields at call
     * time.
     */
    private void loadWallpapers(View view) {
        Atool.State(view, Atool.LOADING);
        adapter.clear();
        Get.getRequest(requireContext(), listEndpoint)
                .addParameter("page", page)
                .addParameter("search", search)
                .addParameter("limit", limit)
                .addParameter("sort", sortMode)
                .addParameter("orientation", orientationMode)
                .addParameter("category_id", category_id == -1 ? "" : category_id)
                .go(new JsonResponseListener() {
                    @Override
                    public void onResponse(BaseHttpRequest baseHttpRequest, JsonMap jsonMap, Exception e) {
                        // An empty map means the request produced no parsable body. The state view
                        // shows code 10002 plus the exception message, if any.
                        if (jsonMap.isEmpty()) {
                            Log.d("iyutong", "onResponse: " + e);
                            Atool.State(view, "10002 " + (e != null ? e.getMessage() : ""));
                            adapter.clear();
                            setShowTab(true); // 错误时显示tab
                        } else {
                            if (jsonMap.getBoolean("success")) {
                                // Items failing shouldShowItem are dropped before display, so a
                                // page can show fewer than limit items even when the server filled
                                // it.
                                List<JsonMap> map = Ytool.JsonListToJsonMap(jsonMap.getList("data"));
                                // 过滤数据，只显示符合条件的条目
                                List<JsonMap> filteredList = new ArrayList<>();
                                for (JsonMap item : map) {
                                    if (shouldShowItem(item)) {
                                        filteredList.add(item);
                                    }
                                }

                                // If the page is empty after filtering, the adapter stays cleared
                                // from the start of the load and only the empty state is shown.
                                if (filteredList.isEmpty()) {
                                    Atool.State(view, Atool.EMPTY);
                                } else {
                                    adapter.refresh(filteredList);
                                    Atool.State(view, Atool.CONTENT);
                                }
                                tabAdapter.setPage(page);

                                // Example: with totalPages 10 on page 6, the tab row shows pages 4
                                // through 8.
                                totalPages = jsonMap.getJsonMap("pagination").getInt("totalPages");
                                List<String> visiblePageList = generateVisiblePageList(page, totalPages);
                                tabAdapter.refresh(visiblePageList);

                                setShowTab(true); // 显示tab
                            } else {
                                // success=false shows code 10001 with the server's message.
                                Atool.State(view, "10001 " + jsonMap.getString("message"));
                                adapter.clear();
                                setShowTab(true); // 错误时显示tab
                            }
                        }
                        // Runs after every branch, so each load started with the spinner on ends
                        // with it off.
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
    }

    /**
     * The arrows step page within 1..totalPages and show a tip at either end instead of loading.
     */
    private void setupPageButtons(View view) {
        view.findViewById(R.id.leftlinear).setOnClickListener(v -> {
            if (1 < page) {
                page -= 1;
                swipeRefreshLayout.setRefreshing(true);
                loadWallpapers(view);
            }else {
                PopTip.show("已经到最前页了");
            }
        });
        view.findViewById(R.id.rightlinear).setOnClickListener(v -> {
            if (page < totalPages) {
                page += 1;
                swipeRefreshLayout.setRefreshing(true);
                loadWallpapers(view);
            }else {
                PopTip.show("已经到最后页了");
            }
        });
        // The tab label is the page number as text from generateVisiblePageList, parsed back here.
        // Tapping the current page reloads it.
        tabAdapter.setOnItemClickListener((holder, item, pos) -> {
            int selectedPage = Integer.parseInt(item);
            if (selectedPage >= 1 && selectedPage <= totalPages){
                page = selectedPage;
                swipeRefreshLayout.setRefreshing(true);
                loadWallpapers(view);
            }
        });
    }

    /**
     * Builds a window of at most five page numbers around currentPage, clamped to 1..totalPages.
     * Examples with totalPages 10: page 2 gives 1-5, page 9 gives 6-10, page 6 gives 4-8. With
     * totalPages 3 the result is 1-3. With totalPages 0 the result is an empty list.
     */
    private List<String> generateVisiblePageList(int currentPage, int totalPages) {
        List<String> pages = new ArrayList<>();
        int maxVisiblePages = 5;
        int start, end;

        if (totalPages <= maxVisiblePages) {
            start = 1;
            end = totalPages;
        } else if (currentPage <= 3) {
            start = 1;
            end = 5;
        } else if (currentPage >= totalPages - 2) {
            start = totalPages - 4;
            end = totalPages;
        } else {
            start = currentPage - 2;
            end = currentPage + 2;
        }

        for (int i = start; i <= end; i++) {
            pages.add(String.valueOf(i));
        }
        return pages;
    }

    /**
     * The card is forced visible first, so the translation animation always has something to move.
     * Each call starts a fresh 500 ms animation to 0 or 55dp from where the card is now, and
     * replaces the one still running.
     */
    public void setShowTab(boolean isShowTab) {
        // 确保tab可见
        if (tabCardView.getVisibility() != View.VISIBLE) {
            // Alpha is reset only when the card was hidden, so a visible card keeps its current
            // alpha.
            tabCardView.setVisibility(View.VISIBLE);
            tabCardView.setAlpha(1.0f);
        }

        ObjectAnimator animator;
        if (!isShowTab) {
            animator = ObjectAnimator.ofFloat(tabCardView, "translationY", 0);
        } else {
            animator = ObjectAnimator.ofFloat(tabCardView, "translationY", DensityUtils.dp2px(tabCardView.getContext(), 55));
        }
        animator.setAutoCancel(true);
        animator.setDuration(500);
        animator.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The status bar color and dark icons are reapplied on every resume. The null check skips
        // this when the fragment has no activity.
        if (getActivity() != null) {
            Window window = requireActivity().getWindow();
            window.setStatusBarColor(ContextCompat.getColor(requireContext(), R.color.app_background));

            WindowInsetsControllerCompat windowInsetsController = WindowCompat.getInsetsController(window, window.getDecorView());
            if (windowInsetsController != null) {
                windowInsetsController.setAppearanceLightStatusBars(true);
            }
        }
    }

    // 分类TabView适配器
    private class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {

        /**
         * refresh stores the given list itself as the backing list, so the list built in
         * loadCategories becomes this adapter's data.
         */
        private List<String> categories = new ArrayList<>();
        private OnItemClickListener onItemClickListener;

        public void setOnItemClickListener(OnItemClickListener listener) {
            this.onItemClickListener = listener;
        }

        /**
         * A full notifyDataSetChanged rebinds every chip, which is how checked states follow
         * category_name.
         */
        public void refresh(List<String> newCategories) {
            this.categories = newCategories;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public CategoryAdapter.CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_category, parent, false);
            return new CategoryAdapter.CategoryViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull CategoryAdapter.CategoryViewHolder holder, int position) {
            holder.bind(categories.get(position), position);
        }

        @Override
        public int getItemCount() {
            return categories.size();
        }

        class CategoryViewHolder extends RecyclerView.ViewHolder {
            private Chip chip;

            /**
             * The item_category root view is cast to Chip, so that layout's root must be a Chip.
             */
            public CategoryViewHolder(@NonNull View itemView) {
                super(itemView);
                chip = (Chip) itemView;
                // The position is read when the click happens, not when the chip was bound, so it
                // reflects any rebinding since then.
                itemView.setOnClickListener(v -> {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(this, categories.get(getAdapterPosition()), getAdapterPosition());
                    }
                });
            }

            /**
             * The checked state comes from comparing the text with category_name, not from the
             * position. A chip is checked only when its label equals the current category name.
             */
            public void bind(String category, int position) {
                chip.setText(category);
                // 设置选中状态
                chip.setChecked(category_name.equals(category));
            }
        }
    }

    // 分类点击监听器接口
    interface OnItemClickListener {
        /**
         * category is the chip label and position its adapter position, where 0 is "全部".
         */
        void onItemClick(CategoryAdapter.CategoryViewHolder holder, String category, int position);
    }

    // 初始化分类TabView
    private void initCategoryView(View view) {
        // A horizontal chip row, hidden or shown by loadCategories depending on its response.
        categoryRecyclerView = view.findViewById(R.id.category_recycler_view);
        categoryRecyclerView.setLayoutManager(new LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false));

        categoryAdapter = new CategoryAdapter();
        categoryRecyclerView.setAdapter(categoryAdapter);

        // Position 0 resets to no category and reloads at once. Any other position waits for
        // getCategoryAndSetFilter's fresh fetch before reloading. The trailing
        // notifyDataSetChanged rebinds every chip's checked state from category_name right away;
        // for a specific category this still reflects the previous name until the fetch completes.
        categoryAdapter.setOnItemClickListener((holder, category, position) -> {
            // 处理分类点击事件
            if (position == 0) {
                // "全部"分类被点击
                category_id = -1;
                category_name = "全部";
                page = 1;
                swipeRefreshLayout.setRefreshing(true);
                loadWallpapers(view);
            } else {
                // 具体分类被点击，重新获取分类列表以取得对应的分类数据
                getCategoryAndSetFilter(position, new CategoryLoadCallback() {
                    @Override
                    public void onCategoryLoaded() {
                        // 分类加载完成后的处理
                        categoryAdapter.notifyDataSetChanged();
                        // A category change always starts again from page 1.
                        page = 1;
                        swipeRefreshLayout.setRefreshing(true);
                        loadWallpapers(view);
                    }

                    @Override
                    public void onError(String message) {
                        PopTip.show("分类加载失败: " + message);
                    }
                });
            }

            // 更新适配器以显示选中状态
            categoryAdapter.notifyDataSetChanged();
        });

        // 加载分类数据
        loadCategories();
    }

    /**
     * Handles the search, favorites and filter items, and treats every other id as the category
     * picker. It returns true except when the filter item is pressed while filtering is disabled.
     */
    private boolean onToolbarMenuItemClick(View view, MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (itemId == R.id.search) {
            // The input is prefilled with the current search text. An empty submission clears the
            // search, and any submission resets to page 1.
            InputDialog inputDialog = new InputDialog("搜索", "请输入搜索内容，留空则为全部", "搜索", "取消", search);
            DialogStyler.applyPrimaryActionColor(inputDialog, requireContext()).setOkButton((baseDialog, v, inputStr) -> {
                search = inputStr;
                page = 1;
                swipeRefreshLayout.setRefreshing(true);
                loadWallpapers(view);
                return false;
            }).show();
            return true;
        }
        if (itemId == R.id.action_open_favorites) {
            Intent intent = new Intent(requireContext(), NovaFavoritesActivity.class);
            startActivity(intent);
            return true;
        }
        // Returning false leaves the click unconsumed when filtering is off.
        if (itemId == R.id.action_filter) {
            if (!filterEnabled) {
                return false;
            }
            showFilterDialog();
            return true;
        }
        // Every menu id not handled above ends here. The category picker requests
        // categoryEndpoint, like the chips.
        WaitDialog.show("获取分类中...");
        // Response codes 1002 (no parsable body) and 1001 (success=false) mirror the 10002/10001
        // codes in loadWallpapers.
        Get.getRequest(requireContext(), categoryEndpoint)
                .go(new JsonResponseListener() {
                    @Override
                    public void onResponse(BaseHttpRequest baseHttpRequest, JsonMap jsonMap, Exception e) {
                        if (jsonMap.isEmpty()) {
                            Log.d("iyutong", "onResponse: " + e);
                            TipDialog.show("获取分类失败", WaitDialog.TYPE.ERROR);
                            PopTip.show("1002 " + (e != null ? e.getMessage() : ""));
                        } else {
                            if (jsonMap.getBoolean("success")) {
                                JsonList json = jsonMap.getList("data");
                                List<String> categoryNames = Ytool.JsonListToString(json, "name");
                                // An empty category list ends here with a warning; no menu is
                                // shown.
                                if (categoryNames.isEmpty()){
                                    TipDialog.show("获取分类异常", WaitDialog.TYPE.WARNING);
                                    PopTip.show("分类数据为空，请联系开发者修复！");
                                    return;
                                }
                                WaitDialog.dismiss();
                                // Same offset as the chips: menu index n maps to data[n - 1].
                                categoryNames.add(0, "全部");

                                // If the current name is not in the fresh list, the previous
                                // selectMenuIndex is kept as the preselection.
                                if (categoryNames.contains(category_name)){
                                    selectMenuIndex = categoryNames.indexOf(category_name);
                                }

                                MessageMenu.show(categoryNames.toArray(new String[0]))
                                        .setShowSelectedBackgroundTips(true)
                                        .setMessage("请选择分类")
                                        .setTitle("分类")
                                        .setOnMenuItemClickListener(new OnMenuItemSelectListener<MessageMenu>() {
                                            @Override
                                            public void onOneItemSelect(MessageMenu dialog, CharSequence text, int which, boolean isSelected) {
                                                // Choosing an entry only records the choice. Nothing
                                                // is requested until the confirm button is pressed.
                                                selectMenuIndex = which == 0 ? -1 : which;
                                                category_name = text.toString();
                                            }
                                        })
                                        .setCancelButton("确认", new OnMenuButtonClickListener<MessageMenu>() {
                                            @Override
                                            public boolean onClick(MessageMenu menu, View v) {
                                                // Example: choosing the third entry (which = 2)
                                                // reads data[1]. The json captured from this same
                                                // response is used, so the id matches the names that
                                                // were shown.
                                                if (selectMenuIndex <= 0){
                                                    category_id = -1;
                                                }else {
                                                    category_id = json.getJsonMap(selectMenuIndex - 1).getInt("id");
                                                }
                                                // Rebinding the chips makes the chip row reflect the
                                                // category picked here.
                                                categoryAdapter.notifyDataSetChanged();
                                                page = 1;
                                                swipeRefreshLayout.setRefreshing(true);
                                                loadWallpapers(view);
                                                return false;
                                            }
                                        })
                                        .setSelection(Math.max(selectMenuIndex,0));
                            } else {
                                TipDialog.show("获取分类失败", WaitDialog.TYPE.ERROR);
                                PopTip.show("1001 " + jsonMap.getString("message"));
                            }
                        }
                    }
                });
        return true;
    }

    /**
     * Returns true when the last adapter position is visible. An empty list returns false, and a
     * layout manager of an unlisted type leaves the position at 0.
     */
    private boolean isRecyclerViewAtBottom(RecyclerView recyclerView) {
        if (recyclerView.getLayoutManager() == null) return false;

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        int totalItemCount = layoutManager.getItemCount();

        int lastVisibleItemPosition = 0;
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            int[] positions = ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null);
            // Each span reports its own last visible position, and the largest one counts.
            // Example: spans report [18, 19] with 20 items, and 19 >= 19 means the grid is at the
            // bottom.
            lastVisibleItemPosition = findMax(positions); // 找到最后可见的最大位置
        } else if (layoutManager instanceof GridLayoutManager) {
            lastVisibleItemPosition = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else if (layoutManager instanceof LinearLayoutManager) {
            lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        }

        // 判断是否滑动到底部：最后可见item位置 >= 总item数 - 1，且总item数 > 0
        return (lastVisibleItemPosition >= totalItemCount - 1) && totalItemCount > 0;
    }

    // 找到数组中的最大值
    private int findMax(int[] positions) {
        // The array has one entry per span, two with this grid.
        int max = positions[0];
        for (int pos : positions) {
            if (pos > max) {
                max = pos;
            }
        }
        return max;
    }

    /**
     * Reloads with the current fields without needing a view argument. The null checks let it do
     * nothing for the view once onDestroyView has cleared rootView.
     */
    private void refreshWallpapers() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(true);
        }
        if (rootView != null) {
            loadWallpapers(rootView);
        }
    }

    private void updateToolbarSubtitle() {
        // isAdded is required because getString needs an attached context. The subtitle is the
        // summary string with the current option's label filled in.
        if (!filterEnabled || toolbar == null || !isAdded()) {
            return;
        }
        String label = getCurrentFilterLabel();
        toolbar.setSubtitle(getString(R.string.wallpaper_filter_summary, label));
    }

    /**
     * Returns 0 when the current sortMode/orientationMode pair matches none of the four options.
     */
    private int findCurrentFilterIndex() {
        for (int i = 0; i < FILTER_OPTIONS.length; i++) {
            if (FILTER_OPTIONS[i].matches(sortMode, orientationMode)) {
                return i;
            }
        }
        return 0;
    }

    private String getCurrentFilterLabel() {
        return getString(FILTER_OPTIONS[findCurrentFilterIndex()].labelRes);
    }

    /**
     * The one-element array lets the choice lambda update the index. Only the positive button
     * applies it; the negative button just closes the dialog with the fields unchanged.
     */
    private void showFilterDialog() {
        if (!filterEnabled || !isAdded()) {
            return;
        }
        CharSequence[] options = new CharSequence[FILTER_OPTIONS.length];
        for (int i = 0; i < FILTER_OPTIONS.length; i++) {
            options[i] = getString(FILTER_OPTIONS[i].labelRes);
        }
        final int[] selectedIndex = {findCurrentFilterIndex()};
        new MaterialAlertDialogBuilder(requireContext())
                .setTitle(R.string.wallpaper_filter_title)
                .setSingleChoiceItems(options, selectedIndex[0], (dialog, which) -> selectedIndex[0] = which)
                .setNegativeButton(R.string.wallpaper_filter_negative, null)
                .setPositiveButton(R.string.wallpaper_filter_positive, (dialog, which) -> applyFilterSelection(FILTER_OPTIONS[selectedIndex[0]]))
                .show();
    }

    /**
     * The subtitle is updated even when nothing changed. page is reset and the list reloaded only
     * when the sort or orientation actually differs.
     */
    private void applyFilterSelection(FilterOption option) {
        // changed must be computed before the fields are overwritten, or it would always compare
        // the option with itself.
        boolean changed = !option.matches(sortMode, orientationMode);
        sortMode = option.sortValue;
        orientationMode = option.orientationValue;
        updateToolbarSubtitle();
        if (changed) {
            page = 1;
            refreshWallpapers();
        }
    }

    @Override
    public void onDestroyView() {
        // Only rootView and toolbar are cleared. refreshWallpapers and updateToolbarSubtitle check
        // both for null before using them.
        super.onDestroyView();
        rootView = null;
        toolbar = null;
    }
}
