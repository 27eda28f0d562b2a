/*
 * Binds the bookstore feed, a list of BookStore modules, where each row's layout is chosen by an
 * integer view type. The constructor registers each type with its layout, and bindItem sends each
 * bound row to one binder per module kind. Most binders first fill the shared header through
 * bindModuleHeader, then fill a fixed set of slots from the module's data list. Each slot gets a
 * BookClickListener that opens the entry's URL and may report an analytics event. Banner and
 * carousel rows store their listener in a view tag, so a rebind of a recycled row replaces the old
 * listener rather than adding another.
 */
package com.zalrabex.read.view.bookstore;

import android.app.Activity;
import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.constraint.Group;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrabex.common.ActivityStackManager;
import com.zalrabex.common.util.Abase;
import com.zalrabex.common.util.CollectionUtils;
import com.zalrabex.common.util.ConvertUtils;
import com.zalrabex.common.util.ScreenUtils;
import com.zalrabex.common.util.StringUtils;
import com.zalrabex.read.R;
import com.zalrabex.read.helper.AppHelper;
import com.zalrabex.read.helper.GsonHelper;
import com.zalrabex.read.model.bean.BookInfo;
import com.zalrabex.read.model.bean.BookStore;
import com.zalrabex.read.model.bean.Extra;
import com.zalrabex.read.model.glide.GlideApp;
import com.zalrabex.read.view.fragment.BookstoreSubFragment;
import com.zalrabex.read.view.analytics.Analytics;
import com.zalrabex.read.view.widget.BannerView;
import com.zalrabex.read.view.widget.discretescrollview.DSVOrientation;
import com.zalrabex.read.view.widget.discretescrollview.DiscreteScrollView;
import com.zalrabex.read.view.widget.discretescrollview.DiscreteScrollWrapper;
import com.zalrabex.read.view.widget.discretescrollview.transform.ScaleTransformer;
import com.zalrabex.reader.reading.ReadActivity;
import com.zalrabex.recyclyerview.ItemViewHolder;
import com.zalrabex.recyclyerview.MultiItemAdapter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 书库adapter
 */
public class BookstoreAdapter extends MultiItemAdapter<BookStore, ItemViewHolder> {
    /**
     * Optional callback for banner taps. It is called after the tapped banner's URL has been
     * opened; when it is null, only the URL is opened.
     */
    private BookstoreItemClickListener bannerClickListener;
    /**
     * Decoded once in the constructor and reused as the placeholder for every banner slot until
     * that slot's own poster has loaded.
     */
    private Bitmap defaultBannerBitmap;
    /**
     * Host activity. It is used for image loading, analytics events, URL navigation, inflating
     * icon views and observing the lifecycle for banners.
     */
    private FragmentActivity activity;

    /**
     * The field is read when a banner is tapped, not when the row is bound, so setting it later
     * also affects banners that are already bound.
     */
    public void setBannerClickListener(BookstoreItemClickListener listener) {
        bannerClickListener = listener;
    }

    /**
     * Receives the tapped banner's data entry together with the banner view it belongs to.
     */
    public interface BookstoreItemClickListener {
        void onBookClick(BookStore.DataBean bookData, View bannerView);
    }

    /**
     * Decodes the banner placeholder and registers each view type with its layout. bindItem
     * switches on the same type numbers, so a type added here needs a matching case there. Types 7
     * and 14 share one layout and one binder.
     */
    public BookstoreAdapter(List<BookStore> data, FragmentActivity context) {
        super(data);
        activity = context;
        defaultBannerBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.default_bg_banner);
        addItemType(1, R.layout.item_template_banner);
        // 栏目模板
        addItemType(2, R.layout.item_template_column);
        addItemType(3, R.layout.item_template_grid);
        addItemType(4, R.layout.item_template_header_grid);
        addItemType(5, R.layout.item_template_left_header_grid);
        addItemType(6, R.layout.item_template_limit_free);
        // 排行模板
        addItemType(7, R.layout.item_template_hot_list);
        // 必刷模板
        addItemType(10, R.layout.item_template_must_see);
        addItemType(11, R.layout.item_template_list);
        addItemType(12, R.layout.item_template_refinedsort);
        addItemType(13, R.layout.item_template_popularity);
        addItemType(14, R.layout.item_template_hot_list);
        // 编者推荐
        addItemType(15, R.layout.item_template_compiler);
        // 广告
        addItemType(999, R.layout.listitem_ad_large_pic);
    }

    /**
     * Picks the binder from the holder's view type, not from the item itself. Types without a case
     * fall through to default and bind nothing.
     */
    @Override
    protected void bindItem(ItemViewHolder helper, BookStore item) {
        switch (helper.getItemViewType()) {
            case 1:
                bindBannerModule(helper, item);
                break;
            case 2:
                bindColumnModule(helper, item);
                break;
            case 3:
                bindGridModule(helper, item);
                break;
            case 4:
                bindHeaderGridModule(helper, item);
                break;
            case 5:
                bindLeftHeaderGridModule(helper, item);
                break;
            case 6:
                bindLimitFreeModule(helper, item);
                break;
            case 7:
                bindHotListModule(helper, item);
                break;
            case 10:
                bindMustSeeModule(helper, item);
                break;
            case 11:
                bindListModule(helper, item);
                break;
            case 12:
                bindSortGridModule(helper, item);
                break;
            case 13:
                bindPopularityModule(helper, item);
                break;
            case 14:
                bindHotListModule(helper, item);
                break;
            case 15:
                bindCompilerModule(helper, item);
                break;
            case 999:
                bindAdItem(helper, item);
                break;
            default:
                break;
        }
    }

    /**
     * Fills the ad row only when the item wraps a feed ad; any other item bound with this type is
     * ignored.
     */
    private void bindAdItem(ItemViewHolder helper, BookStore item) {
        if (item instanceof BookstoreSubFragment.FeedAdBookStore) {
            TTFeedAd ad = ((BookstoreSubFragment.FeedAdBookStore) item).getAd();
            // Only the first image of the ad is loaded, and only when the ad reports that image as
            // valid.
            if (ad.getImageList() != null && !ad.getImageList().isEmpty()) {
                TTImage image = ad.getImageList().get(0);
                if (image.isValid()) {
                    Glide.with(helper.getView(R.id.iv_listitem_icon)).load(image.getImageUrl()).into((ImageView) helper.getView(R.id.iv_listitem_icon));
                }
            }
            helper.setText(R.id.tv_listitem_ad_desc,ad.getDescription());
            // The whole row is registered as the click area and the creative button as the
            // creative area, so the ad SDK handles taps on both. The interaction callbacks are
            // empty here.
            List<View> clicks = new ArrayList<>();
            clicks.add(helper.itemView);
            List<View> creativeViews = new ArrayList<>();
            creativeViews.add(helper.getView(R.id.btn_listitem_creative));
            ad.registerViewForInteraction((ViewGroup) helper.itemView, clicks, creativeViews, new TTNativeAd.AdInteractionListener() {
                @Override
                public void onAdClicked(View view, TTNativeAd ad) {
                }
                @Override
                public void onAdCreativeClick(View view, TTNativeAd ad) {
                }
                @Override
                public void onAdShow(TTNativeAd ad) {
                }
            });
            // The ad's icon goes into the badge view only when it exists and is valid.
            TTImage icon = ad.getIcon();
            if (icon != null && icon.isValid()) {
                Glide.with(helper.itemView).load(icon.getImageUrl()).into((ImageView) helper.getView(R.id.iv_listitem_badge));
            }
            Button button = helper.getView(R.id.btn_listitem_creative);
            // The button is shown with a label for interaction types 2, 3, 4 and 5 and hidden for
            // any other type. Type 4 also gives the ad the current activity from the activity
            // stack before its label is set.
            switch (ad.getInteractionType()) {
                case 2:
                case 3:
                    button.setVisibility(View.VISIBLE);
                    button.setText("查看详情");
                    break;
                case 4:
                    ad.setActivityForDownloadApp(ActivityStackManager.getInstance().currentActivity());
                    button.setText("马上获取");
                    button.setVisibility(View.VISIBLE);
                    break;
                case 5:
                    button.setVisibility(View.VISIBLE);
                    button.setText("立即拨打");
                    break;
                default:
                    button.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * 必刷书籍模块
     */
    private void bindMustSeeModule(ItemViewHolder helper, BookStore item) {
        // Same guard as the other module binders: with no item, no data or no module, it returns
        // before any view is touched.
        if(item == null || CollectionUtils.isEmpty(item.getData()) || item.getModule() == null){
            return;
        }
        View book = null;
        bindModuleHeader(helper, item);
        // Only indices 0, 1 and 2 map to a slot. For i of 3 or more, book stays null and the entry
        // is skipped, so at most three books appear. The author line is hidden in every filled
        // slot.
        for (int i = 0; i < item.getData().size(); i++) {
            if (i == 0) book = helper.getView(R.id.sub_book_1);
            else book = null;

            if (i == 1) book = helper.getView(R.id.sub_book_2);
            if (i == 2) book = helper.getView(R.id.sub_book_3);
            if (book != null) {
                book.findViewById(R.id.tv_book_author).setVisibility(View.GONE);
                // An empty category makes BookClickListener open the book's URL without sending an
                // analytics event.
                bindSubBook(book, item.getData().get(i), "", null);
            }
        }
    }

    /**
     * 书籍列表模块
     */
    private void bindListModule(ItemViewHolder helper, BookStore item) {
        if(item == null || CollectionUtils.isEmpty(item.getData()) || item.getModule() == null){
            return;
        }
        View book = null;
        // cnt is at least 1 here, because the guard above returns on an empty list.
        int cnt = item.getData().size();
        // item0 is always left shown, item1 appears from two entries and item2 from three.
        if (cnt == 1) {
            helper.getView(R.id.item1).setVisibility(View.GONE);
            helper.getView(R.id.item2).setVisibility(View.GONE);
        } else if (cnt == 2) {
            helper.getView(R.id.item1).setVisibility(View.VISIBLE);
            helper.getView(R.id.item2).setVisibility(View.GONE);
        } else {
            helper.getView(R.id.item1).setVisibility(View.VISIBLE);
            helper.getView(R.id.item2).setVisibility(View.VISIBLE);
        }
        bindModuleHeader(helper, item);
        // Entries 0 to 2 fill item0 to item2 and later entries have no row. With five entries,
        // three rows are shown and entries 3 and 4 are ignored.
        for (int i = 0; i < cnt; i++) {
            if (i == 0) book = helper.getView(R.id.item0);
            else book = null;
            if (i == 1) book = helper.getView(R.id.item1);
            if (i == 2) book = helper.getView(R.id.item2);
            if (book != null) {
                bindBookView(book, item.getData().get(i), "", null);
            }
        }
    }

    /**
     * Fills one list row: cover, title, and content line. When the entry's extra field holds JSON,
     * it also fills a status and description line and up to two labels. category and params are
     * passed through unchanged to the click listener.
     */
    private void bindBookView(View view, BookStore.DataBean dataBean, String category, Map params) {
        if (view != null) {
            ImageView cover = view.findViewById(R.id.poster);
            if (cover != null) {
                String url = dataBean.getPoster();
                Glide.with(context).load(url).into(cover);
            }
            TextView tvName = view.findViewById(R.id.book_name);
            tvName.setText(dataBean.getTitle());
            TextView aName = view.findViewById(R.id.tv_authorName);
            aName.setText(dataBean.getContent());
            TextView label0=view.findViewById(R.id.label_0);
            TextView label1=view.findViewById(R.id.label_1);
            // An empty extra hides both labels and leaves the info line as it was.
            if (!TextUtils.isEmpty(dataBean.getExtra())) {
                Extra extra = GsonHelper.fromJson(dataBean.getExtra(), Extra.class);
                if(extra!=null){
                    // The status is wrapped in brackets and put in front only when present. Status
                    // "A" with description "B" gives "[A] B"; an empty status gives just "B".
                    String status = TextUtils.isEmpty(extra.getStatus()) ? "" : "[" + extra.getStatus() + "] ";
                    TextView info = view.findViewById(R.id.tv_info);
                    info.setText(status + extra.getDesc());
                    // label0 shows only the first tag, and only when the tag list has at least one
                    // entry. label1 shows the category text whenever it is non-empty.
                    if(extra.getTags()!=null&&extra.getTags().size()>0){
                        label0.setVisibility(View.VISIBLE);
                        label0.setText(extra.getTags().get(0));
                    }else{
                        label0.setVisibility(View.GONE);
                    }
                    if(TextUtils.isEmpty(extra.getCate())){
                        label1.setVisibility(View.GONE);
                    }else{
                        label1.setVisibility(View.VISIBLE);
                        label1.setText(extra.getCate());
                    }

                }
            }else{
                label1.setVisibility(View.GONE);
                label0.setVisibility(View.GONE);
            }
            // Setting a new listener replaces the one from the reused row's earlier bind, so a tap
            // always targets the entry bound now.
            view.setOnClickListener(new BookClickListener(dataBean, activity, category, params));
        }
    }

    /**
     * 图标导航模块
     */
    private void bindSortGridModule(ItemViewHolder helper, BookStore item) {
        // Reads entries 0 to 4 by index, in data order, into one left slot and four right slots.
        if(item == null || CollectionUtils.isEmpty(item.getData()) || item.getModule() == null){
            return;
        }
        bindModuleHeader(helper,item);
        FrameLayout top = helper.getView(R.id.fl_sort_left);
        ImageView coverlef = helper.getView(R.id.iv_sort_left);
        TextView namelef = helper.getView(R.id.classify_name_left);
        bindSortItem(coverlef, namelef, top, item.getData().get(0));
        FrameLayout top2 = helper.getView(R.id.fl_sort_right1);
        ImageView cover1 = helper.getView(R.id.iv_sort_right1);
        TextView name1 = helper.getView(R.id.classify_name_right1);
        bindSortItem(cover1, name1, top2, item.getData().get(1));

        FrameLayout top3 = helper.getView(R.id.fl_sort_right2);
        ImageView cover2 = helper.getView(R.id.iv_sort_right2);
        TextView name2 = helper.getView(R.id.classify_name_right2);
        bindSortItem(cover2, name2, top3, item.getData().get(2));

        FrameLayout top4 = helper.getView(R.id.fl_sort_right3);
        ImageView cover3 = helper.getView(R.id.iv_sort_right3);
        TextView name3 = helper.getView(R.id.classify_name_right3);
        bindSortItem(cover3, name3, top4, item.getData().get(3));

        FrameLayout top5 = helper.getView(R.id.fl_sort_right4);
        ImageView cover4 = helper.getView(R.id.iv_sort_right4);
        TextView name4 = helper.getView(R.id.classify_name_right4);
        bindSortItem(cover4, name4, top5, item.getData().get(4));
    }

    /**
     * Binds one icon-navigation cell. The cover is loaded only when a poster URL exists, and the
     * entry's content becomes the label with a leading icon. Because the category is empty, a tap
     * opens the URL without sending analytics.
     */
    private void bindSortItem(ImageView coverlef, TextView namelef, FrameLayout top, BookStore.DataBean dataBean) {
        String url = dataBean.getPoster();
        if (url != null) {
            Glide.with(activity).load(url).into(coverlef);
        }
        namelef.setText(dataBean.getContent());
        Drawable drawable = Abase.getResources().getDrawable(R.drawable.ic_classify);
        // setCompoundDrawables uses the drawable's bounds as given, so the bounds are set to the
        // drawable's minimum size first; otherwise the icon would have no size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        namelef.setCompoundDrawables(drawable, null, null, null);
        top.setOnClickListener(new BookClickListener(dataBean, activity, ""));
    }

    /**
     * 编者推荐模块
     */
    private void bindCompilerModule(ItemViewHolder helper, BookStore item) {
        // Uses only the first entry: its content is the quote and its poster is the cover. The
        // module name fills the author line, and no module header is bound for this type.
        if(item == null || CollectionUtils.isEmpty(item.getData()) || item.getModule() == null){
            return;
        }
        helper.setText(R.id.compiler_say,item.getData().get(0).getContent());
        helper.setText(R.id.compiler_name,item.getModule().getName());
        ImageView cover = helper.getView(R.id.poster);
        String url = item.getData().get(0).getPoster();
        if (url != null) {
            Glide.with(activity).load(url).into(cover);
        }
        cover.setOnClickListener(new BookClickListener(item.getData().get(0), activity, ""));
    }

    /**
     * 人气书籍模块
     */
    private void bindPopularityModule(ItemViewHolder helper, BookStore item) {
        if (item == null || CollectionUtils.isEmpty(item.getData())|| item.getModule() == null) {
            return;
        }
        bindModuleHeader(helper, item);
        // A new PopularityScrollAdapter and wrapper are attached on every bind, so the carousel
        // shows this module's data even when the row is recycled from another module.
        DiscreteScrollView discreteScrollView=helper.getView(R.id.Scroll_recycler);
        discreteScrollView.setFocusable(false);
        discreteScrollView.setOrientation(DSVOrientation.HORIZONTAL);
        PopularityScrollAdapter adapter = new PopularityScrollAdapter(item.getData());
        DiscreteScrollWrapper wrapper=DiscreteScrollWrapper.wrap(adapter);
        discreteScrollView.setAdapter(wrapper);
        // Items take 100 ms to snap into place, and items away from the centre shrink to 80
        // percent of full size.
        discreteScrollView.setItemTransitionTimeMillis(100);
        discreteScrollView.setItemTransformer(
                new ScaleTransformer.Builder()
                        .setMinScale(0.8f)
                        .build());
        // The info panel starts on the first entry, which matches the carousel before any scroll.
        bindBookInfo(helper,item.getData().get(0));
        // The scroll view sees wrapped positions; getRealPosition maps them back to an index into
        // the module's data before the info panel is rebound.
        // The listener of this view's previous bind is removed first.
        DiscreteScrollView.OnItemChangedListener changed = (viewHolder, p) -> {
            int adapterPosition = wrapper.getRealPosition(p);
            bindBookInfo(helper,item.getData().get(adapterPosition));
        };
        discreteScrollView.removeOnItemChangedListener((DiscreteScrollView.OnItemChangedListener) discreteScrollView.getTag(R.id.Scroll_recycler));
        discreteScrollView.setTag(R.id.Scroll_recycler, changed);
        discreteScrollView.addOnItemChangedListener(changed);
        // Tapping a carousel item smooth-scrolls the carousel to the tapped position.
        adapter.setOnItemClickListener((item1,v,p) -> {
            discreteScrollView.smoothScrollToPosition(p);
        });
    }


    /**
     * Fills the info panel below the carousel for one entry. It runs once on bind and again each
     * time the centred item changes.
     */
    private void bindBookInfo(ItemViewHolder helper, BookStore.DataBean data) {
        helper.setText(R.id.book_name,data.getTitle());
        helper.setText(R.id.book_authorName,data.getContent());
        // The read button is wired only when extra parses to an object. Otherwise the description
        // is cleared and the button's listener is removed, so a tap cannot open a book from an
        // earlier bind.
        if (!TextUtils.isEmpty(data.getExtra())) {
            Extra extra = GsonHelper.fromJson(data.getExtra(), Extra.class);
            if(extra!=null){
                helper.setText(R.id.book_info, extra.getDesc());
                helper.getView(R.id.bt_read).setOnClickListener((View v) -> {
                    openBookReader(extra, data, v);
                });
            }else{
                helper.setText(R.id.book_info,"");
                helper.getView(R.id.bt_read).setOnClickListener(null);
            }
        }else{
            helper.setText(R.id.book_info,"");
            helper.getView(R.id.bt_read).setOnClickListener(null);
        }

    }

    /**
     * Builds a BookInfo holding only the book id from extra, turned into a string, and the entry's
     * poster, then starts the reader with it. The view argument is not used.
     */
    private void openBookReader(Extra extra, BookStore.DataBean dataBean, View v) {
        BookInfo bookInfo = new BookInfo();
        bookInfo.setBid(String.valueOf(extra.getBid()));
        bookInfo.setPoster(dataBean.getPoster());
        ReadActivity.Companion.start(activity, bookInfo);

    }

    /**
     * 轮播模块
     *
     * @param item 轮播图数据
     */
    private void bindBannerModule(ItemViewHolder holder, final BookStore item) {
        // Returns before touching the banner when there is no item, data or module.
        if(item == null || CollectionUtils.isEmpty(item.getData()) || item.getModule() == null){
            return;
        }
        final BannerView bannerView = holder.getView(R.id.bookstore_banner);
        final List<BookStore.DataBean> banners = item.getData();
        final List<String> urls = new ArrayList<>();
        // Poster URLs are collected in data order, so banner index i always refers to
        // banners.get(i) when a tap is handled.
        for (int i = 0; i < banners.size(); i++) {
            urls.add(banners.get(i).getPoster());
        }
        // One map is shared by every tap on this banner. Each tap overwrites "pos" with a
        // one-based string, so a tap on index 2 sends "3".
        final Map map = new HashMap<>();
        bannerView.setCount(urls.size());
        bannerView.setOnBannerClickListener(new BannerView.BannerClickListener() {
            @Override
            public void onBannerClick(int position) {
                map.put("pos", position + 1 + "");
                Analytics.onEvent(activity, "BOOKSTORE_BANNER", map);
                // The tapped banner's URL is opened first; the optional listener is told only
                // after that.
                AppHelper.openUrl(activity, banners.get(position).getUrl());
                if (bannerClickListener != null) {
                    bannerClickListener.onBookClick(banners.get(position), holder.getView(R.id.bookstore_banner));
                }
            }
        });
        // Each slot first shows the placeholder. Glide then loads the poster into a custom target
        // that puts the real bitmap into the same index, captured in finalIdx.
        for (int i = 0; i < urls.size(); i++) {
            com.bumptech.glide.request.target.BaseTarget target;
            bannerView.setBitmap(i, defaultBannerBitmap);
            final int finalIdx = i;
            target = new com.bumptech.glide.request.target.BaseTarget<BitmapDrawable>() {

                @Override
                public void removeCallback(com.bumptech.glide.request.target.SizeReadyCallback h) {

                }

                @Override
                public void onResourceReady(BitmapDrawable resource, com.bumptech.glide.request.transition.Transition<? super BitmapDrawable> transition) {
                    bannerView.setBitmap(finalIdx, resource.getBitmap());
                }

                @Override
                public void getSize(com.bumptech.glide.request.target.SizeReadyCallback size) {
                    // Requests a size of the screen width minus 30 dp by 200 dp. On a 1080 px wide
                    // screen at density 3, that is 990 by 600 px.
                    size.onSizeReady(ScreenUtils.getScreenWidth() - ConvertUtils.dp2px(30), ConvertUtils.dp2px(200));
                }
            };
            // Loading through the application context ties the request to the application's
            // lifecycle rather than to this activity's.
            GlideApp.with(activity.getApplicationContext())
                    .load(urls.get(i))
                    .fitCenter()
                    .into(target);
        }
        // Starts the banner on ON_START and stops it on ON_STOP, following the host activity's
        // lifecycle. The observer of this view's previous bind is removed first.
        GenericLifecycleObserver observer = (owner, event) -> {
            // Event names are compared as strings. ON_START resumes the banner, ON_STOP stops it,
            // and any other event leaves it as it is.
            if (Lifecycle.Event.ON_START.name().equals(event.name())) {
                bannerView.setStop(false);
            } else if (Lifecycle.Event.ON_STOP.name().equals(event.name())) {
                bannerView.setStop(true);
            }
        };
        activity.getLifecycle().removeObserver((GenericLifecycleObserver) bannerView.getTag(R.id.bookstore_banner));
        bannerView.setTag(R.id.bookstore_banner, observer);
        activity.getLifecycle().addObserver(observer);
    }

    // 栏目模板
    private void bindColumnModule(ItemViewHolder helper, BookStore item) {
        // Same guard as the other binders: with no item, data or module, the icon row keeps its
        // views.
        if(item == null || CollectionUtils.isEmpty(item.getData()) || item.getModule() == null){
            return;
        }
        // The icons are rebuilt on every bind. removeAllViews drops the previous module's icons,
        // then one icon view is inflated and added per entry.
        LinearLayout iconLayout = helper.getView(R.id.ll_container);
        iconLayout.removeAllViews();
        final List<BookStore.DataBean> items = item.getData();
        for (int i = 0; i < items.size(); i++) {
            View iconView = activity.getLayoutInflater().inflate(R.layout.item_bookstore_icon, null, false);
            // Wrap-content width with weight 1 gives every icon an equal share of the row's spare
            // width.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.weight = 1;
            iconView.setLayoutParams(params);
            iconLayout.addView(iconView);
            ImageView icon = iconView.findViewById(R.id.column_icon);
            String url = items.get(i).getPoster();
            if (url != null) {
                Glide.with(activity).load(url).into(icon);
            }
            TextView name = iconView.findViewById(R.id.icon_name);
            name.setText(items.get(i).getTitle());
            final int position = i;
            // Each icon has its own map. On a tap, the URL is opened first and "pos" is then set
            // to the one-based index, so the first icon reports 1.
            final Map paramsMap = new HashMap<>();
            iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppHelper.openUrl(activity, items.get(position).getUrl());
                    paramsMap.put("pos", position + 1);
                    Analytics.onEvent(activity, "BOOKSTORE_ENTRANCE", paramsMap);
                }
            });
        }
    }

    // 宫格模板，最多6本
    private void bindGridModule(ItemViewHolder helper, BookStore item) {
        if(item == null || CollectionUtils.isEmpty(item.getData()) || item.getModule() == null){
            return;
        }
        // The second row is hidden when there are at most three entries.
        bindModuleHeader(helper, item);
        final List<BookStore.DataBean> dataBeanList = item.getData();
        Group group1=helper.getView(R.id.row_1);
        Group group2=helper.getView(R.id.row_2);
        if (dataBeanList!=null&&dataBeanList.size() <= 3) {
            group2.setVisibility(View.GONE);
        } else {
            group2.setVisibility(View.VISIBLE);
        }
        Map paramsMap = new HashMap<>();
        // Binding is capped at six entries; with eight entries, entries 6 and 7 are ignored.
        int size = Math.min(6, dataBeanList.size());
        for (int i = 0; i < size; i++) {
            View rootView = null;
            if (i == 0) {
                rootView = helper.getView(R.id.les_book_select_lef);
            }
            if (i == 1) {
                rootView = helper.getView(R.id.les_book_select_middle);
            }
            if (i == 2) {
                rootView = helper.getView(R.id.les_book_select_right);
            }
            if (i == 3) {
                rootView = helper.getView(R.id.les_book_select_lef_2);
            }
            if (i == 4) {
                rootView = helper.getView(R.id.les_book_select_middle_2);
            }
            if (i == 5) {
                rootView = helper.getView(R.id.les_book_select_right_2);
            }
            if (dataBeanList!=null){
                // One map is reused for every slot. BookClickListener copies it, so the third slot
                // keeps pos 3 even after later slots change the map.
                paramsMap.put("pos", i + 1);
                bindSubBook(rootView, dataBeanList.get(i), "BOOKSTORE_MODULE_SIX", paramsMap);
            }
        }
    }
    // header grid
    private void bindHeaderGridModule(ItemViewHolder helper, BookStore item) {
        if(item == null || CollectionUtils.isEmpty(item.getData()) || item.getModule() == null){
            return;
        }
        // The header is bound before the cover and the sub-book slots.
        bindModuleHeader(helper, item);
        // bannner
        ImageView cover = helper.getView(R.id.iv_header);
        String url = item.getData().get(0).getPoster();
        if (url != null) {
            Glide.with(activity).load(url).into(cover);
        }
        // The first entry fills the large header cover, and its click reports its own event
        // without a position.
        cover.setOnClickListener(new BookClickListener(item.getData().get(0), activity, "BOOKSTORE_MODULE_FOUR_BIG"));
        // sub book
        View book;
        Map paramsMap = new HashMap<>();
        // Entries 1 to 3 fill the three sub-book slots, and any later entry finds no slot. pos is
        // one more than the index, so the first sub book reports 2.
        for (int i = 1; i < item.getData().size(); i++) {
            book = null;
            if (i == 1) book = helper.getView(R.id.sub_book_1);
            if (i == 2) book = helper.getView(R.id.sub_book_2);
            if (i == 3) book = helper.getView(R.id.sub_book_3);
            paramsMap.put("pos", i + 1);
            if (book != null) {
                bindSubBook(book, item.getData().get(i), "BOOKSTORE_MODULE_FRMALE_SINGLE", paramsMap);
            }
        }
    }

    // left header grid
    private void bindLeftHeaderGridModule(ItemViewHolder helper, BookStore item) {
        if(item == null || CollectionUtils.isEmpty(item.getData()) || item.getModule() == null){
            return;
        }
        // The header is bound before the size check. With fewer than three entries, only the
        // header is updated.
        bindModuleHeader(helper, item);
        final List<BookStore.DataBean> datas = item.getData();
        if (item.getData().size() < 3) {
            return;
        }
        // bannner
        ImageView banner = helper.getView(R.id.iv_header_cover);
        BookStore.DataBean bookLeftBanner = datas.get(0);
        String url = bookLeftBanner.getPoster();
        if (url != null) {
            Glide.with(activity).load(url).into(banner);
        }
        // name note
        helper.setText(R.id.tv_right_block_title,bookLeftBanner.getTitle());
        helper.setText(R.id.tv_right_block_content,bookLeftBanner.getContent());
        helper.getView(R.id.ll_left).setOnClickListener(new BookClickListener(bookLeftBanner, activity, "BOOKSTORE_MODULE_RECOMMEND_LEFT"));
        // right top
        final ImageView rTop = helper.getView(R.id.iv_right_block1);
        BookStore.DataBean rightTopBanner = datas.get(1);
        String url1 = rightTopBanner.getPoster();
        if (url1 != null) {
            // Both the placeholder and the error image are the vertical default. The listener sets
            // the drawable itself and returns false, which lets Glide also deliver the image to
            // the target.
            GlideApp.with(rTop).load(url1).centerCrop().apply(new RequestOptions().placeholder(R.drawable.default_bg_vertical).error(R.drawable.default_bg_vertical)).listener(new RequestListener() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(Object o, Object o2, Target target, DataSource dataSource, boolean b) {
                    Drawable resource=(Drawable)o;
                    rTop.setImageDrawable(resource);
                    return false;
                }
            }).into(rTop);
        }
        helper.setText(R.id.tv_right_block1_title,rightTopBanner.getTitle());
        helper.setText(R.id.tv_right_block1_content,rightTopBanner.getContent());
        helper.getView(R.id.root_right_block1).setOnClickListener(new BookClickListener(rightTopBanner, activity, "BOOKSTORE_MODULE_RECOMMEND_RIGHT1"));

        // right bottom
        ImageView rBottom = helper.getView(R.id.iv_right_block2);
        BookStore.DataBean righBottomBanner = datas.get(2);
        String url2 = righBottomBanner.getPoster();
        if (url2 != null) {
            // Loads the same way as the top block. The request is started from rTop's context,
            // while the image is delivered into rBottom.
            GlideApp.with(rTop).load(url2).centerCrop().apply(new RequestOptions().placeholder(R.drawable.default_bg_vertical).error(R.drawable.default_bg_vertical)).listener(new RequestListener() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(Object o, Object o2, Target target, DataSource dataSource, boolean b) {
                    Drawable resource=(Drawable)o;
                    rBottom.setImageDrawable(resource);
                    return false;
                }
            }).into(rBottom);
        }
        helper.setText(R.id.tv_right_block2_title,righBottomBanner.getTitle());
        helper.setText(R.id.tv_right_block2_content,righBottomBanner.getContent());
        helper.getView(R.id.root_right_block2).setOnClickListener(new BookClickListener(righBottomBanner, activity, "BOOKSTORE_MODULE_RECOMMEND_RIGHT2"));
    }

    /**
     * Click handler shared by the book slots. It opens the entry's URL using the clicked view's
     * context. Then, when a category is set, it reports that category as an analytics event, with
     * parameters if any were given.
     */
    static class BookClickListener implements View.OnClickListener {

        private BookStore.DataBean bookData;
        private Activity activity;
        private String category;
        private Map params;

        /**
         * Leaves params null, so a click reports the category with no parameters.
         */
        public BookClickListener(BookStore.DataBean bookData, Activity activity, String category) {
            this.bookData = bookData;
            this.activity = activity;
            this.category = category;
        }

        public BookClickListener(BookStore.DataBean bookData, Activity activity, String category, Map params) {
            this.bookData = bookData;
            this.activity = activity;
            this.category = category;
            // Copied, since a binder reuses one map for all of its books.
            this.params = params == null ? null : new HashMap(params);
        }

        @Override
        public void onClick(View v) {
            if (bookData != null) {
                AppHelper.openUrl(v.getContext(), bookData.getUrl());
                // An empty category ends the click here, after navigation, with no event sent.
                if (TextUtils.isEmpty(category)) return;
                // A null or empty params map falls back to sending the event without parameters.
                if (params == null || params.size() == 0) {
                    Analytics.onEvent(activity, category);
                } else {
                    Analytics.onEvent(activity, category, params);
                }
            }
        }
    }

    // 限免模板，最多3本
    private void bindLimitFreeModule(ItemViewHolder helper, BookStore item) {
        if(item == null || CollectionUtils.isEmpty(item.getData()) || item.getModule() == null){
            return;
        }
        bindModuleHeader(helper, item);
        final List<BookStore.DataBean> book = item.getData();
        Map map = new HashMap();
        // Up to three entries fill item_1 to item_3; a fourth entry or any later one is not bound.
        for (int i = 0; i < Math.min(book.size(), 3); i++) {
            View view = null;
            switch (i) {
                case 0:
                    view = helper.getView(R.id.item_1);
                    break;
                case 1:
                    view = helper.getView(R.id.item_2);
                    break;
                case 2:
                    view = helper.getView(R.id.item_3);
                    break;
                default:
                    break;
            }
            if (view != null) {
                ImageView cover = view.findViewById(R.id.poster);
                String url = book.get(i).getPoster();
                if (url != null) {
                    Glide.with(activity).load(url).into(cover);
                }
                TextView tv_bookName = view.findViewById(R.id.tv_bookName);
                tv_bookName.setText(book.get(i).getTitle());
                TextView tv_authorName = view.findViewById(R.id.tv_authorName);
                tv_authorName.setText(book.get(i).getContent());
                TextView price = view.findViewById(R.id.tv_free);
                // The price line shows the extra field's raw string, not parsed JSON.
                price.setText(book.get(i).getExtra());
                map.put("pos", i + 1);
                // The shared map is copied by the listener, so slot i keeps pos i+1.
                view.setOnClickListener(new BookClickListener(book.get(i), activity, "BOOKSTORE_MODULE_PRICE", map));
            }
        }
    }

    //排行榜   2栏
    private void bindHotListModule(ItemViewHolder helper, BookStore item) {
        if (item == null || CollectionUtils.isEmpty(item.getData())|| item.getModule() == null) {
            return;
        }
        bindModuleHeader(helper, item);
        List<BookStore.DataBean> book = item.getData();
        LinearLayout rightlist = helper.getView(R.id.hotList_right);
        LinearLayout leftlist = helper.getView(R.id.hotList_left);
        Map map = new HashMap(6);
        // The left column is bound only when there are at least three entries. Left child i shows
        // entry i, with a rank image for positions 0 to 2.
        if (book.size() >= 3) {
            for (int i = 0; i < leftlist.getChildCount(); i++) {
                View children = leftlist.getChildAt(i);
                ImageView coor = children.findViewById(R.id.poster);
                String url = book.get(i).getPoster();
                if (coor != null) {
                    Glide.with(activity).load(url).into(coor);
                }
                ImageView iv_position = children.findViewById(R.id.iv_position);
                TextView tv_position = children.findViewById(R.id.tv_position);
                // A child without either position view is skipped right after its cover is set, so
                // its title, author and click are not bound.
                if (iv_position == null || tv_position == null) {
                    continue;
                }
                iv_position.setVisibility(View.VISIBLE);
                tv_position.setVisibility(View.GONE);
                switch (i) {
                    case 0:
                        iv_position.setBackgroundResource(R.drawable.ic_ranking_1);
                        break;
                    case 1:
                        iv_position.setBackgroundResource(R.drawable.ic_ranking_2);
                        break;
                    case 2:
                        iv_position.setBackgroundResource(R.drawable.ic_ranking_3);
                        break;
                    default:
                        break;
                }
                TextView tv_bookName = children.findViewById(R.id.tv_bookName);
                tv_bookName.setText(book.get(i).getTitle());
                TextView tv_authorName = children.findViewById(R.id.tv_authorName);
                tv_authorName.setText(book.get(i).getContent());
                map.put("pos", i + 1);
                children.setOnClickListener(new BookClickListener(book.get(i), activity, "BOOKSTORE_MODULE_RANK", map));
            }
        }
        // The right column is bound only when there are at least six entries. Child i shows entry
        // i+3 with a text rank: child 0 shows entry 3 as "/ 4 /" and reports pos 4.
        if (book.size() >= 6) {
            for (int i = 0; i < rightlist.getChildCount(); i++) {
                View children = rightlist.getChildAt(i);
                ImageView coor = children.findViewById(R.id.poster);
                String url = book.get(i + 3).getPoster();
                if (coor != null) {
                    Glide.with(activity).load(url).into(coor);
                }
                ImageView iv_position = children.findViewById(R.id.iv_position);
                TextView tv_position = children.findViewById(R.id.tv_position);
                if (iv_position == null || tv_position == null) {
                    continue;
                }
                iv_position.setVisibility(View.GONE);
                tv_position.setVisibility(View.VISIBLE);
                tv_position.setTextColor(ContextCompat.getColor(context, R.color.primary_light2));
                tv_position.setText("/ " + String.valueOf(i + 4) + " /");
                TextView tv_bookName = children.findViewById(R.id.tv_bookName);
                tv_bookName.setText(book.get(i + 3).getTitle());
                TextView tv_authorName = children.findViewById(R.id.tv_authorName);
                tv_authorName.setText(book.get(i + 3).getContent());
                map.put("pos", i + 1 + 3);
                children.setOnClickListener(new BookClickListener(book.get(i + 3), activity, "BOOKSTORE_MODULE_RANK", map));
            }
        }
    }


    /**
     * Fills the module header. With no module name, the header is hidden. Otherwise the name is
     * shown, and the unfold tip is shown only when its text is not blank. A tap on the tip opens
     * the module's URL.
     */
    private void bindModuleHeader(ItemViewHolder helper, BookStore item) {
        BookStore.ModuleBean module = item.getModule();
        TextView unfold_tip=helper.getView(R.id.tv_unfold_tip);
        if (module != null) {
            // Writes the module id and name to the debug log on every bind.
            Log.d("列表",module.getId()+"===="+module.getName());
            View headerRoot = helper.getView(R.id.header_root);
            if (StringUtils.isEmpty(module.getName())) {
                if (headerRoot != null) {
                    headerRoot.setVisibility(View.GONE);
                }
            } else {
                headerRoot.setVisibility(View.VISIBLE);
                helper.setText(R.id.bookstore_module_name,module.getName());
                String unfoldTip = module.getUnfoldTip();
                if (!StringUtils.isTrimEmpty(unfoldTip)) {
                    unfold_tip.setVisibility(View.VISIBLE);
                    unfold_tip.setText(unfoldTip);
                } else {
                    unfold_tip.setVisibility(View.GONE);
                }
            }
        }
        unfold_tip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppHelper.openUrl(activity,module.getUrl());
            }
        });

    }

    // 设置小模块
    private void bindSubBook(@Nullable View book, BookStore.DataBean dataBean, String category, Map params) {
        // Fills one small book slot with title, author line from the entry's content, cover if the
        // slot has one, and a click listener carrying the given category and params. A null slot
        // is ignored.
        if (book != null) {
            ((TextView) book.findViewById(R.id.tv_book_name)).setText(dataBean.getTitle());
            ((TextView) book.findViewById(R.id.tv_book_author)).setText(dataBean.getContent());
            ImageView bookCover = book.findViewById(R.id.poster);
            if (bookCover != null) {
                Glide.with(bookCover).load(dataBean.getPoster()).into(bookCover);
            }
            book.setOnClickListener(new BookClickListener(dataBean, activity, category, params));
        }

    }

}
