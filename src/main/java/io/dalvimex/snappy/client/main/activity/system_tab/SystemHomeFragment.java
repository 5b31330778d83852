/*
 * Builds and drives the app's home tab. doViewCreate inflates the layout and binds shortcut
 * buttons, which either hand a store-search filter to the host activity's listener or open other
 * screens. It also wires the list and titled views back to this fragment. onRefresh is the one
 * refresh path, and it branches on whether SnappySingleton holds a user: it either fetches
 * rewards, lineups, reservations, balance and a rotating QR code, or hides those sections and
 * shows login prompts. Child screens start with numeric request codes that onActivityResult routes
 * to follow-up steps, such as opening a store through proceedToStore. The QR code is redrawn on a
 * Handler timer that refreshQRCode re-arms and onPause cancels.
 */
package io.dalvimex.snappy.client.main.activity.system_tab;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.internal.Utility;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

import cz.msebera.android.httpclient.Header;

import io.dalvimex.snappy.R;
import io.dalvimex.snappy.client.main.SnappySingleton;
import io.dalvimex.snappy.client.main.activity.SelectStoreActivity;
import io.dalvimex.snappy.client.main.activity.SharingView;
import io.dalvimex.snappy.client.main.activity.ShoppingCartActivity;
import io.dalvimex.snappy.client.main.activity.lineup.LineupDetailActivity;
import io.dalvimex.snappy.client.main.activity.login.SpeedLoginActivity;
import io.dalvimex.snappy.client.main.activity.order_history.OrderHistoryActivity;
import io.dalvimex.snappy.client.main.activity.order_history.OrderHistoryDetailActivity;
import io.dalvimex.snappy.client.main.activity.rewards.CouponDetailsActivity;
import io.dalvimex.snappy.client.main.activity.rewards.CouponListView;
import io.dalvimex.snappy.client.main.activity.rewards.PunchCardDetailsActivity;
import io.dalvimex.snappy.client.main.activity.rewards.PunchCardsActivity;
import io.dalvimex.snappy.client.main.activity.rewards.RedeemOptionDetailsActivity;
import io.dalvimex.snappy.client.main.activity.rewards.RedeemableItemsActivity;
import io.dalvimex.snappy.client.main.activity.rewards.SelfcareGiftCardActivity;
import io.dalvimex.snappy.client.main.activity.rewards.SelfcareMembershipDepositActivity;
import io.dalvimex.snappy.client.main.activity.store_tab.ReservationActivity;
import io.dalvimex.snappy.client.main.activity.store_tab.StoreHomeActivity;
import io.dalvimex.snappy.client.main.view.OrderHistoryTitledView;
import io.dalvimex.snappy.client.main.view.PunchCardTitledView;
import io.dalvimex.snappy.client.main.view.RedeemableItemTitledView;
import io.dalvimex.snappy.client.main.view.ReservationListView;
import io.dalvimex.snappy.client.main.view.StoreNewsListView;
import io.dalvimex.snappy.client.main.view.SystemHomeWelcomeView;
import io.dalvimex.snappy.client.main.view.TitledView;
import io.dalvimex.snappy.client.model.ErrorREST;
import io.dalvimex.snappy.client.model.coupon.StoreCouponREST;
import io.dalvimex.snappy.client.model.order.OrderHistoryREST;
import io.dalvimex.snappy.client.model.order.OrderREST;
import io.dalvimex.snappy.client.model.reward.CustomerStoreRewardsREST;
import io.dalvimex.snappy.client.model.reward.MembershipBalance;
import io.dalvimex.snappy.client.model.reward.StorePunchCardREST;
import io.dalvimex.snappy.client.model.reward.StoreRewardOption;
import io.dalvimex.snappy.client.model.store.PendingMenuItem;
import io.dalvimex.snappy.client.model.store.StoreGroup;
import io.dalvimex.snappy.client.model.store.StoreNewsREST;
import io.dalvimex.snappy.client.model.store.StoreREST;
import io.dalvimex.snappy.client.model.user.UserREST;
import io.dalvimex.snappy.util.AppConstants;
import io.dalvimex.snappy.util.SnappyRESTClient;
import io.dalvimex.snappy.util.SnappyRequestCallback;
import io.dalvimex.snappy.util.UIUtils;
import io.dalvimex.snappy.util.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

import net.glxn.qrgen.android.QRCode;

/**
 * Implements TitledViewDelegate so the redeemable-item, punch-card and order-history views call
 * onViewAll and onContent here, and CouponListViewListener so coupon taps reach onCouponSelected.
 * mListener is inherited and is assigned in onAttach.
 */
public class SystemHomeFragment extends SystemBaseTabFragment
        implements TitledView.TitledViewDelegate,
        CouponListView.CouponListViewListener {
    /**
     * Used without null checks in doViewCreate and onRefresh. The layout must therefore contain
     * this view, as it must the reservation list, the three titled views, the news list, the
     * scroll view and the refresh layout.
     */
    private LineupListView lineupListView;
    private ReservationListView reservationListView;
    private RedeemableItemTitledView redeemableItemTitledView;
    private PunchCardTitledView punchCardTitledView;
    private OrderHistoryTitledView orderHistoryTitledView;
    private StoreNewsListView newsListView;
    /**
     * A non-null qrContainer turns the whole QR feature on: refreshQRCode does nothing without it,
     * and QRGenTask checks it before touching qrCode and qrCodeProgress, which are then assumed
     * present.
     */
    private View qrContainer;
    private Toolbar toolBar;
    private ProgressBar qrCodeProgress;
    private ImageView rewardsCard;
    private TextView rewardsPoints;
    /**
     * setFabBadge shows the cart item count on ordersFabBadge, and only when both this button and
     * the badge exist in the layout.
     */
    private ExtendedFloatingActionButton ordersFab;
    private TextView ordersFabBadge;
    private SwipeRefreshLayout refreshLayout;
    private TextView welcomeMessage;
    private LinearLayout balanceContainer;
    private TextView balanceAmount;
    private ImageView qrCode;
    private SystemHomeWelcomeView loggedOutContainer;
    private ConstraintLayout loginBar;
    private ConstraintLayout loginCard;
    private CouponListView couponListView;
    /**
     * Opens the search screen with request code 20. onActivityResult reads its queryString extra
     * and passes it to the listener's onSearchQuery.
     */
    private View.OnClickListener actionBarSearchClick = v -> {
        startActivityForResult(new Intent(getContext(), SystemStoreSearchActivity.class), 20);
    };
    private NestedScrollView nestedScrollView;

    /**
     * The Handler is bound to the looper of the thread that constructs the fragment, normally the
     * main thread, so the queued refreshQRCode runs there and may touch views.
     */
    private Handler qrCodeRefreshHandler = new Handler();
    /**
     * A single shared Runnable instance, so removeCallbacks in pauseQRRefresh and refreshQRCode
     * can find and cancel the queued refresh.
     */
    private Runnable qrCodeRefreshRunnable = this::refreshQRCode;

    private boolean mIsTheToolbarVisible = false;

    /**
     * Carries the object to share across a login round trip. onShare stores it before launching
     * login with code 54, and a successful login hands it to doShare. A null value means the
     * white-label referral share.
     */
    SharingView.ShareObject currentShareObject;

    /**
     * Fragments need a public no-argument constructor so the system can recreate them; this one
     * always passes true to the base class.
     */
    public SystemHomeFragment() {
        super(true);
    }

    /**
     * Sets no arguments bundle, so there is no per-instance state to restore when the fragment is
     * recreated.
     */
    public static SystemHomeFragment newInstance() {
        SystemHomeFragment fragment = new SystemHomeFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Overrides the base-class hook that builds the root view. Each optional button is looked up
     * and bound only when present, so one code path serves layouts that leave some of them out.
     */
    @Override
    protected View doViewCreate(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_system_home, container, false);

        toolBar = rootView.findViewById(R.id.tool_bar);
        // The search button is looked up inside the toolbar, so both must exist in the layout.
        toolBar.findViewById(R.id.system_home_search_button).setOnClickListener(actionBarSearchClick);

        // Only an AppCompatActivity can take the toolbar as its support action bar; any other host
        // leaves it as a plain view.
        if (getActivity() instanceof AppCompatActivity) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolBar);
        }

        // Tells the host the fragment has been created. The listener is normally set by now,
        // because onAttach runs before view creation and throws if the host lacks the listener
        // interface.
        if (mListener != null) {
            mListener.onFragmentCreated(this);
        }

        View sharingButton = rootView.findViewById(R.id.share_button);

        // The share button is visible only when a white-label group exists and its rewards
        // settings enable sharing. Tapping it passes null, so doShare falls back to the
        // white-label share object.
        StoreGroup whiteLabelGroup = SnappySingleton.getInstance().whiteLabelGroup;

        if (whiteLabelGroup != null && whiteLabelGroup.settings.rewardsSettings.cpSharingRewards) {
            if (sharingButton != null) {
                sharingButton.setVisibility(View.VISIBLE);
                sharingButton.setOnClickListener((v) -> onShare(null));
            }
        } else {
            if (sharingButton != null) {
                sharingButton.setVisibility(View.GONE);
            }
        }

        // The scanner returns a qrCodeUrl extra under request code 22. onActivityResult parses it
        // into a store id and an optional table number.
        View scanStoreButton = rootView.findViewById(R.id.home_scan_qrcode);

        if (scanStoreButton != null) {
            scanStoreButton.setOnClickListener(v -> {
                startActivityForResult(new Intent(getContext(), ScanStoreQRCodeActivity.class), 22);
            });
        }

        View reservationButton = rootView.findViewById(R.id.home_reservation);

        // The reservation, delivery, pickup, order-ahead, lineup and rewards shortcuts each pass
        // one search filter to the host. The instanceof check also skips the call when mListener
        // is null.
        if (reservationButton != null) {
            reservationButton.setOnClickListener(v -> {
                if (mListener instanceof OnFragmentInteractionListener) {
                    ((OnFragmentInteractionListener) mListener).onFilterQuery(StoreSearchCriteria.StoreSearchFilter.HAS_RESERVATION);
                }
            });
        }

        View deliveryButton = rootView.findViewById(R.id.home_delivery);

        if (deliveryButton != null) {
            deliveryButton.setOnClickListener(v -> {
                if (mListener instanceof OnFragmentInteractionListener) {
                    ((OnFragmentInteractionListener) mListener).onFilterQuery(StoreSearchCriteria.StoreSearchFilter.HAS_DELIVERY);
                }
            });
        }

        View takeoutButton = rootView.findViewById(R.id.home_pickup);

        if (takeoutButton != null) {
            takeoutButton.setOnClickListener(v -> {
                if (mListener instanceof OnFragmentInteractionListener) {
                    ((OnFragmentInteractionListener) mListener).onFilterQuery(StoreSearchCriteria.StoreSearchFilter.HAS_TAKEOUT);
                }
            });
        }

        View orderAheadButton = rootView.findViewById(R.id.home_order_ahead);

        if (orderAheadButton != null) {
            orderAheadButton.setOnClickListener(v -> {
                if (mListener instanceof OnFragmentInteractionListener) {
                    ((OnFragmentInteractionListener) mListener).onFilterQuery(StoreSearchCriteria.StoreSearchFilter.HAS_ORDER_AHEAD);
                }
            });
        }

        View lineupButton = rootView.findViewById(R.id.home_lineup);

        if (lineupButton != null) {
            lineupButton.setOnClickListener(v -> {
                if (mListener instanceof OnFragmentInteractionListener) {
                    ((OnFragmentInteractionListener) mListener).onFilterQuery(StoreSearchCriteria.StoreSearchFilter.HAS_LINEUP);
                }
            });
        }

        View rewardsButton = rootView.findViewById(R.id.home_rewards);

        if (rewardsButton != null) {
            rewardsButton.setOnClickListener(v -> {
                if (mListener instanceof OnFragmentInteractionListener) {
                    ((OnFragmentInteractionListener) mListener).onFilterQuery(StoreSearchCriteria.StoreSearchFilter.HAS_REWARDS);
                }
            });
        }

        View giftCardButton = rootView.findViewById(R.id.home_giftcard);

        // Gift card and membership need a signed-in user. Without one, login opens with codes 65
        // and 66, and onActivityResult then opens the same screen directly, without the
        // rewards-profile lookup that onGiftCard and onMembership do.
        if (giftCardButton != null && getActivity() != null) {
            giftCardButton.setOnClickListener(v -> {
                if (SnappySingleton.getUser() == null) {
                    startActivityForResult(new Intent(getActivity(), SpeedLoginActivity.class), 65);
                } else {
                    onGiftCard();
                }
            });
        }

        View membershipButton = rootView.findViewById(R.id.home_membership);

        if (membershipButton != null && getActivity() != null) {
            membershipButton.setOnClickListener(v -> {
                if (SnappySingleton.getUser() == null) {
                    startActivityForResult(new Intent(getActivity(), SpeedLoginActivity.class), 66);
                } else {
                    onMembership();
                }
            });
        }

        // The catering, Instagram and website links come from string resources; an empty resource
        // makes the tap do nothing.
        View cateringButton = rootView.findViewById(R.id.home_catering);

        if (cateringButton != null && getActivity() != null) {
            cateringButton.setOnClickListener(v -> {
                String url = getString(R.string.catering_url);
                if (!TextUtils.isEmpty(url)) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
            });
        }

        View instagramButton = rootView.findViewById(R.id.home_instagram);

        if (instagramButton != null && getActivity() != null) {
            instagramButton.setOnClickListener(v -> {
                String url = getString(R.string.instagram_url);
                if (!TextUtils.isEmpty(url)) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
            });
        }

        View websiteButton = rootView.findViewById(R.id.home_website);

        if (websiteButton != null && getActivity() != null) {
            websiteButton.setOnClickListener(v -> {
                String url = getString(R.string.website_url);
                if (!TextUtils.isEmpty(url)) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
            });
        }

        View storeHyperlinkButton = rootView.findViewById(R.id.home_store_hyperlink);

        if (storeHyperlinkButton != null && getActivity() != null) {
            storeHyperlinkButton.setOnClickListener(v -> {
                if (mListener instanceof OnFragmentInteractionListener) {
                    ((OnFragmentInteractionListener) mListener).onSwitchToSearch();
                }
            });
        }

        // Taps on the coupon list reach onCouponSelected. Its data comes from the first rewards
        // profile fetched in onRefresh.
        couponListView = rootView.findViewById(R.id.system_home_coupon_list);

        if (couponListView != null && getActivity() != null) {
            couponListView.setListener(this);
        }

        // Lineup cards open the detail screen with code 18, and an OK result runs onRefresh(false)
        // so the list reflects any change made there.
        lineupListView = rootView.findViewById(R.id.system_home_lineup_list);
        lineupListView.setOnCardClickedListener(lineup -> {
            Intent lineupDetailIntent = new Intent(getContext(), LineupDetailActivity.class);
            lineupDetailIntent.putExtra(LineupDetailActivity.INTENT_LINEUP_INFO, lineup);
            startActivityForResult(lineupDetailIntent, 18);
        });

        // Reservation cards pass both the reservation and its store id. Code 24 refreshes on any
        // result and shows the success toast only for OK.
        reservationListView = rootView.findViewById(R.id.system_home_reservation_list);
        reservationListView.setOnCardClickedListener(reservation -> {
            Intent reservationIntent = new Intent(getContext(), ReservationActivity.class);
            reservationIntent.putExtra(ReservationActivity.INTENT_RESERVATION, reservation);
            reservationIntent.putExtra(ReservationActivity.INTENT_STORE_ID, reservation.storeId);
            startActivityForResult(reservationIntent, 24);
        });

        // All three titled views report to the same delegate methods, which tell them apart by
        // reference.
        redeemableItemTitledView = rootView.findViewById(R.id.system_home_redeemable_item_titled_view);
        redeemableItemTitledView.setDelegate(this);

        punchCardTitledView = rootView.findViewById(R.id.system_home_punch_card_titled_view);
        punchCardTitledView.setDelegate(this);

        orderHistoryTitledView = rootView.findViewById(R.id.system_home_order_history_titled_view);
        orderHistoryTitledView.setDelegate(this);

        newsListView = rootView.findViewById(R.id.system_home_news_list);
        // The news list gets the scroll view so that onRefresh can ask it, from the current scroll
        // offset, whether it needs a reload.
        nestedScrollView = rootView.findViewById(R.id.system_home_scrollview);
        newsListView.setNestedScrollView(nestedScrollView);
        newsListView.setFocusable(false);
        // The branches are tried in order and the first match wins: full-screen image, dish news,
        // share, coupon, external URL, group store news, and finally a STORE_NEWS action whose URL
        // carries a store id.
        newsListView.setOnCardClickedListener(news -> {
            // A full-screen image needs both an action URL and an attached activity; if either is
            // missing, the tap falls through to the later branches.
            if (news.action != null && news.action.actionType == StoreNewsREST.NEWS_ACTION_TYPE.FULL_SCREEN_IMAGE && news.action.actionUrl != null && getActivity() != null) {
                Intent intent = FullScreenNewsActivity.getCreateIntent(getActivity(), news.action.actionUrl);
                getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                getActivity().startActivity(intent);
            } else if (news.type == StoreNewsREST.NEWS_ACTION_TYPE.DISH_NEWS && news.action != null && !TextUtils.isEmpty(news.action.actionUrl)) {
                String action = news.action.actionUrl;
                // Fields are taken by position after splitting on slashes: index 2 is the store, 4
                // the menu and 6 the product. For example, "/s/A/m/B/p/C" splits into seven parts,
                // with an empty part 0 from the leading slash, and gives store A, menu B and
                // product C.
                String[] split = action.split("/");
                PendingMenuItem pendingMenuItem = null;

                if (split.length >= 7) { // including menu and product
                    String storeId = split[2];
                    String menuId = split[4];
                    String productId = split[6];

                    pendingMenuItem = new PendingMenuItem(storeId, menuId, productId);
                } else if (split.length >= 5) { // including menu but not product
                    String storeId = split[2];
                    String menuId = split[4];

                    pendingMenuItem = new PendingMenuItem(storeId, menuId, null);
                } else if (split.length >= 3) {
                    // Reached with three or four parts, so only the store id is known. Fewer than
                    // three parts leave pendingMenuItem null, and the tap then does nothing.
                    pendingMenuItem = new PendingMenuItem(split[2], null, null);
                }

                // The target store is chosen in this order: the news item's own store id first,
                // then its applicable store list, then its group id. A list with one entry goes
                // straight to that store, and several entries open the store picker.
                if (pendingMenuItem != null) {
                    if (!TextUtils.isEmpty(news.storeId)) {
                        proceedToStore(news.storeId, null, pendingMenuItem, StoreHomeActivity.PENDING_ACTION.OPEN_MENU_ITEM);
                    } else if (news.applicableStores != null) {
                        if (news.applicableStores.size() == 1) {
                            proceedToStore(news.applicableStores.get(0), null, pendingMenuItem, StoreHomeActivity.PENDING_ACTION.OPEN_MENU_ITEM);
                        } else {
                            selectStores(news.applicableStores, pendingMenuItem);
                        }
                    } else if (!TextUtils.isEmpty(news.groupId)) {
                        selectStores(news.groupId, pendingMenuItem);
                    }
                }
            } else if (news.type == StoreNewsREST.NEWS_ACTION_TYPE.SHARE) {
                // When no user is signed in, newsToShareObject returns null and onShare sends the
                // user to login. After that login, doShare therefore uses the white-label share
                // object instead of the news item.
                currentShareObject = newsToShareObject(news);
                onShare(currentShareObject);
            } else if (news.type == StoreNewsREST.NEWS_ACTION_TYPE.COUPON) {
                if (!TextUtils.isEmpty(news.couponCode)) {
                    openCouponDetail(news.couponCode, news.storeId, news.groupId);
                } else if (!TextUtils.isEmpty(news.storeId)) {
                    proceedToStore(news.storeId, null, StoreHomeActivity.PENDING_ACTION.OPEN_REWARDS);
                } else if (!TextUtils.isEmpty(news.groupId)) {
                    if (mListener instanceof OnFragmentInteractionListener) {
                        ((OnFragmentInteractionListener) mListener).onSwitchToRewards();
                    }
                }
            } else if (news.type == StoreNewsREST.NEWS_ACTION_TYPE.EXTERNAL_URL && news.action != null && !TextUtils.isEmpty(news.action.actionUrl)) {
                // Any exception from starting a viewer for the URL, such as no app being able to
                // handle it, is swallowed and the tap does nothing.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(news.action.actionUrl)));
                } catch (Exception e) {
                    // ignore
                }
            } else if (news.type == StoreNewsREST.NEWS_ACTION_TYPE.STORE_NEWS && !TextUtils.isEmpty(news.groupId)) {
                selectStores(news.groupId, null);
            } else if (news.action != null && news.action.actionType != null && news.action.actionUrl != null) {
                String action = news.action.actionUrl;
                String[] split = action.split("/");
                if (news.action.actionType == StoreNewsREST.NEWS_ACTION_TYPE.STORE_NEWS) {
                    if (split.length >= 3) {
                        String storeId = split[2];
                        proceedToStore(storeId, null, null);
                    }
                }
            }
        });

        welcomeMessage = rootView.findViewById(R.id.system_home_welcome_message);

        balanceContainer = rootView.findViewById(R.id.system_home_rewards_balance_container);
        balanceAmount = rootView.findViewById(R.id.balance_amount);

        // qrContainer may be absent from the layout. The QR image and spinner are looked up
        // regardless and are used only when the container exists.
        qrContainer = rootView.findViewById(R.id.system_home_qr_container);
        qrCodeProgress = rootView.findViewById(R.id.rewards_qr_code_progress);
        qrCode = rootView.findViewById(R.id.rewards_qr_code);

        loggedOutContainer = rootView.findViewById(R.id.system_home_logged_out_view);

        // Kept as a local because it needs no later update, only a click that switches to the
        // rewards tab.
        ExtendedFloatingActionButton rewardsFab = rootView.findViewById(R.id.rewards_fab);
        if (rewardsFab != null && getActivity() != null) {
            rewardsFab.setOnClickListener((v) -> {
                if (mListener instanceof OnFragmentInteractionListener) {
                    ((OnFragmentInteractionListener) mListener).onSwitchToRewards();
                }
            });
        }
        // The logged-out view, the login bar button and the login card button all start login with
        // request code 2. onActivityResult does not handle that code itself and passes it on to
        // the base class.
        if (loggedOutContainer != null) {
            loggedOutContainer.setOnSignInListener(() -> startActivityForResult(new Intent(getContext(), SpeedLoginActivity.class), 2));
        }
        loginBar = rootView.findViewById(R.id.login_bar);

        View loginBarButton = rootView.findViewById(R.id.login_bar_button);
        if (loginBarButton != null) {
            loginBarButton.setOnClickListener(v -> {
                startActivityForResult(new Intent(getContext(), SpeedLoginActivity.class), 2);
            });
        }

        loginCard = rootView.findViewById(R.id.login_card);
        Button loginButton = rootView.findViewById(R.id.login_btn);

        rewardsCard = rootView.findViewById(R.id.system_home_rewards_card);
        rewardsPoints = rootView.findViewById(R.id.rewards_points);

        ordersFab = rootView.findViewById(R.id.orders_fab);
        ordersFabBadge = rootView.findViewById(R.id.orders_fab_cart_badge);

        if (loginButton != null) {
            loginButton.setOnClickListener(v -> {
                startActivityForResult(new Intent(getContext(), SpeedLoginActivity.class), 2);
            });
        }
        if (rewardsCard != null) {
            rewardsCard.setOnClickListener(v -> {
                if (mListener instanceof OnFragmentInteractionListener) {
                    ((OnFragmentInteractionListener) mListener).onSwitchToRewards();
                }
            });
        }
        // Opens the cart only when a store is loaded and the current order holds items; otherwise
        // the tap switches to store search. setFabBadge uses the same rule to decide whether to
        // show the badge.
        if (ordersFab != null && getActivity() != null) {
            ordersFab.setOnClickListener((v) -> {
                StoreREST store = SnappySingleton.getStore();
                OrderREST order = SnappySingleton.getOrder();
                if (store != null && order != null && order.getItemCount() > 0) {
                    openShoppingCart(store.getStoreId());
                } else {
                    if (mListener instanceof OnFragmentInteractionListener) {
                        ((OnFragmentInteractionListener) mListener).onSwitchToSearch();
                    }
                }
            });
        }

        // Pull-to-refresh calls onRefresh(true). The spinner is stopped by the reservation
        // callbacks when signed in, or at once in the signed-out branch.
        refreshLayout = rootView.findViewById(R.id.system_home_refresh);
        refreshLayout.setOnRefreshListener(() -> onRefresh(true));

        return rootView;
    }

    /**
     * Stores the object before checking login so the code-54 result handler can finish the share.
     * With a user present, it shares immediately.
     */
    private void onShare(SharingView.ShareObject object) {
        currentShareObject = object;
        if (SnappySingleton.getUser() == null) {
            startActivityForResult(new Intent(getContext(), SpeedLoginActivity.class), 54);
        } else {
            doShare(object);
        }
    }

    /**
     * Builds the default referral share from the white-label rewards settings: the link is the
     * referral root plus the user's code. An empty title, description or image setting falls back
     * to an empty title, a string resource, or no image respectively. Returns null when there is
     * no white-label group, user or context.
     */
    private SharingView.ShareObject getWhiteLabelShareObject() {
        StoreGroup whiteLabelGroup = SnappySingleton.getInstance().whiteLabelGroup;

        if (whiteLabelGroup == null) {
            return null;
        }

        UserREST user = SnappySingleton.getUser();

        if (user == null) {
            return null;
        }

        Context context = getContext();

        if (context == null) {
            return null;
        }

        String url = AppConstants.REFER_ROOT + "/" + user.myCode;
        String description = !TextUtils.isEmpty(whiteLabelGroup.settings.rewardsSettings.sharingMessage) ? whiteLabelGroup.settings.rewardsSettings.sharingMessage :
                context.getString(R.string.share_restaurant_description_with_rewards);
        String title = !TextUtils.isEmpty(whiteLabelGroup.settings.rewardsSettings.sharingTitle) ? whiteLabelGroup.settings.rewardsSettings.sharingTitle : "";
        String imageUrl = !TextUtils.isEmpty(whiteLabelGroup.settings.rewardsSettings.sharingImage) ? whiteLabelGroup.settings.rewardsSettings.sharingImage : null;

        SharingView.ShareObject shareObject = new SharingView.ShareObject(url, title, description, imageUrl);
        // The QR overlay settings are copied as they are, whether or not a sharing image is
        // configured.
        shareObject.overlayForWeChat = whiteLabelGroup.settings.rewardsSettings.overlayQRForWeChat;
        shareObject.overlayQRPercent = whiteLabelGroup.settings.rewardsSettings.overlayQRPercent;
        shareObject.overlayXPercent = whiteLabelGroup.settings.rewardsSettings.overlayXPercent;
        shareObject.overlayYPercent = whiteLabelGroup.settings.rewardsSettings.overlayYPercent;

        return shareObject;
    }

    /**
     * Uses the same referral link as the white-label share. Title and description come from the
     * news action, with string-resource fallbacks, and the image is the news image. Returns null
     * when no user is signed in.
     */
    private SharingView.ShareObject newsToShareObject(StoreNewsREST news) {
        UserREST user = SnappySingleton.getUser();

        if (user == null) {
            return null;
        }

        String url = AppConstants.REFER_ROOT + "/" + user.myCode;
        String title = news.action != null && !TextUtils.isEmpty(news.action.actionTitle) ? news.action.actionTitle : getString(R.string.referred_title);
        String description = news.action != null && !TextUtils.isEmpty(news.action.actionDescription) ? news.action.actionDescription : getString(R.string.referred_body);
        String imageUrl = news.imgUrl;

        SharingView.ShareObject shareObject = new SharingView.ShareObject(url, title, description, imageUrl);

        StoreGroup whiteLabelGroup = SnappySingleton.getInstance().whiteLabelGroup;

        // When sharing rewards are on and the white-label group has a sharing image, that image
        // and its overlay settings replace the news image. Otherwise no overlay settings are set
        // on the object.
        if (whiteLabelGroup != null && whiteLabelGroup.settings.rewardsSettings.cpSharingRewards) {
            if (!Utility.isNullOrEmpty(whiteLabelGroup.settings.rewardsSettings.sharingImage)) {
                shareObject.imageUrl = whiteLabelGroup.settings.rewardsSettings.sharingImage;
                shareObject.overlayForWeChat = whiteLabelGroup.settings.rewardsSettings.overlayQRForWeChat;
                shareObject.overlayQRPercent = whiteLabelGroup.settings.rewardsSettings.overlayQRPercent;
                shareObject.overlayXPercent = whiteLabelGroup.settings.rewardsSettings.overlayXPercent;
                shareObject.overlayYPercent = whiteLabelGroup.settings.rewardsSettings.overlayYPercent;
            }
        }

        return shareObject;
    }

    /**
     * A null object means the white-label referral share. If that also comes back null, no sharing
     * view is shown.
     */
    private void doShare(SharingView.ShareObject object) {
        if (object == null) {
            object = getWhiteLabelShareObject();
        }

        if (object != null) {
            SharingView.showSharingView(getActivity(), object);
        }
    }

    /**
     * Runs the first refresh as soon as the view exists, passing true. onResume then runs another
     * refresh with false. onRefresh returns early unless isViewInitialized is set.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        onRefresh(true);

    }

    /**
     * Routes results by the request codes this class passes to startActivityForResult. Codes it
     * does not handle, and code 56 after its own work, go to the base class.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 18) {
            if (resultCode == Activity.RESULT_OK) {
                onRefresh(false);
            }
        } else if (requestCode == 22) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                String scanUrl = data.getStringExtra("qrCodeUrl");
                // A single part such as "A" opens store A's menu. Two parts such as "A/12" also
                // carry table 12, which is applied to the order after the store loads. Any other
                // count opens the store from the first part and ignores the rest. Only a
                // non-numeric table, or a value made only of slashes that splits into no parts,
                // ends in the error toast.
                String[] split = scanUrl.split("/");

                boolean incomplete = true;

                if (split.length >= 1) {
                    String storeId = split[0];

                    if (split.length == 2) {
                        try {
                            String tableNum = split[1];
                            Integer.parseInt(tableNum.trim()); // a table that is not a number fails here, not after the store loads
                            proceedToStore(storeId, tableNum, StoreHomeActivity.PENDING_ACTION.OPEN_MENU);
                            incomplete = false;
                        } catch (NumberFormatException ex) {
                            incomplete = true;
                        }
                    } else {
                        proceedToStore(storeId, null, StoreHomeActivity.PENDING_ACTION.OPEN_MENU);
                        incomplete = false;
                    }
                }

                if (incomplete) { // error
                    Toast.makeText(getContext(), R.string.error_store_qrcode, Toast.LENGTH_SHORT).show();
                }
            }
        } else if (requestCode == 20) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                String query = data.getStringExtra("queryString");

                if (mListener instanceof OnFragmentInteractionListener) {
                    ((OnFragmentInteractionListener) mListener).onSearchQuery(query);
                }
            }
        } else if (requestCode == 24) {
            if (resultCode == Activity.RESULT_OK) {
                Toast.makeText(getContext(), R.string.update_reservation_success, Toast.LENGTH_SHORT).show();
            }
            onRefresh(false);
        } else if (requestCode == 65) {
            if (resultCode == Activity.RESULT_OK && getActivity() != null) {
                Intent intent = SelfcareGiftCardActivity.getCreateIntent(getActivity(), "", true);
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
            }
        } else if (requestCode == 66) {
            if (resultCode == Activity.RESULT_OK && getActivity() != null) {
                Intent intent = SelfcareMembershipDepositActivity.getCreateIntent(getActivity(), "", true);
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
            }
        } else if (requestCode == 56) {
            // The store picker returns the chosen store id and the pending menu item it was given,
            // and the store then opens on that item. The base class also receives this result.
            if (resultCode == Activity.RESULT_OK && data != null) {
                String storeId = data.getStringExtra(SelectStoreActivity.INTENT_SELECTED_STORE_ID);
                PendingMenuItem menuItem = data.getParcelableExtra(SelectStoreActivity.INTENT_PENDING_MENU_ITEM);
                if (storeId != null) {
                    proceedToStore(storeId, null, menuItem, StoreHomeActivity.PENDING_ACTION.OPEN_MENU_ITEM);
                }
            }
            super.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 47) {
            // Both the order detail screen (47) and the order history list (48) may return a store
            // id to switch to; that store then opens on its shopping cart.
            if (resultCode == Activity.RESULT_OK && data != null) {
                String storeId = data.getStringExtra(OrderHistoryActivity.INTENT_SWITCH_STORE_ID);
                if (storeId != null) {
                    proceedToStore(storeId, null, StoreHomeActivity.PENDING_ACTION.OPEN_SHOPPING_CART);
                }
            }
        } else if (requestCode == 48) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                String storeId = data.getStringExtra(OrderHistoryActivity.INTENT_SWITCH_STORE_ID);
                if (storeId != null) {
                    proceedToStore(storeId, null, StoreHomeActivity.PENDING_ACTION.OPEN_SHOPPING_CART);
                }
            }
        } else if (requestCode == 54) {
            // A cancelled login leaves currentShareObject set until the next onShare overwrites
            // it.
            if (resultCode == Activity.RESULT_OK) {
                doShare(currentShareObject);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Throws a RuntimeException at attach time when the host activity does not implement the
     * listener interface declared at the bottom of this class.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Refreshes every time the fragment comes back. For a signed-in user this reaches
     * refreshQRCode and restarts the QR timer that onPause stopped.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (isViewInitialized) {
            onRefresh(false);
        }
    }

    /**
     * Only the queued QR refresh is stopped here. Requests that onRefresh already started keep
     * running, and each one checks the view state in its own callback.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (isViewInitialized) {
            pauseQRRefresh();
        }
    }

    /**
     * Loads the store and its menus, then starts the store home and the cart together. The cart
     * ends up on top, and Back returns to the store. The loading indicator is hidden only if the
     * fragment is still attached when loading ends.
     */
    private void openShoppingCart(String storeId) {
        FragmentActivity activity = getActivity();

        if (activity == null) {
            return;
        }

        showLoading();
        Utils.loadStoreAndMenusAndChangeContext(activity, storeId, (success) -> {
            FragmentActivity innerActivity = getActivity();

            if (innerActivity == null) {
                return;
            }

            hideLoading();

            // Comparing with Boolean.TRUE makes a null or false result count as failure, and
            // nothing opens.
            if (success == Boolean.TRUE) {
                Intent intent = StoreHomeActivity.getCreateIntent(getActivity(), storeId, null, null);

                Intent shoppingCartIntent = ShoppingCartActivity.getCreateIntent(getActivity(), true);

                ContextCompat.startActivities(getActivity(), new Intent[]{intent, shoppingCartIntent});

                getActivity().overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_stay);
            }
        });
    }

    /**
     * Shared path for opening a store: it loads the store and menus, sets a manual table number on
     * the current order when one was given, then opens the store home with the pending action and
     * the optional menu item.
     */
    private void proceedToStore(String storeId, String tableNumber, PendingMenuItem pendingMenuItem, StoreHomeActivity.PENDING_ACTION pendingAction) {
        FragmentActivity activity = getActivity();

        if (activity == null) {
            return;
        }

        showLoading();
        Utils.loadStoreAndMenusAndChangeContext(activity, storeId, (success) -> {
            Activity innerActivity = getActivity();

            if (innerActivity == null) {
                return;
            }

            hideLoading();

            if (success == Boolean.TRUE) {
                OrderREST order = SnappySingleton.getOrder();
                // The order is read inside the callback, after the store has loaded, so the table
                // number lands on the order that is current at that point.
                if (order != null && tableNumber != null) {
                    order.setTableNumberManually(tableNumber);
                }
                Intent storeIntent = StoreHomeActivity.getCreateIntent(getActivity(), storeId, pendingAction, pendingMenuItem);
                startActivity(storeIntent);
                innerActivity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
            }
        });
    }

    /**
     * Shorthand for the common case with no pending menu item.
     */
    private void proceedToStore(String storeId, String tableNumber, StoreHomeActivity.PENDING_ACTION pendingAction) {
        proceedToStore(storeId, tableNumber, null, pendingAction);
    }

    /**
     * Opens the store picker limited to the given store ids. The chosen store comes back under
     * request code 56, together with the pending menu item.
     */
    private void selectStores(ArrayList<String> applicableStoreIds, PendingMenuItem pendingMenuItem) {
        Activity activity = getActivity();

        if (activity == null) {
            return;
        }

        Intent intent = SelectStoreActivity.getCreateIntent(getContext(), applicableStoreIds, null, pendingMenuItem);
        activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
        startActivityForResult(intent, 56);
    }

    /**
     * Same as the list overload, but lets the picker offer the stores of a group instead of a
     * fixed list.
     */
    private void selectStores(String groupId, PendingMenuItem pendingMenuItem) {
        Activity activity = getActivity();

        if (activity == null) {
            return;
        }

        Intent intent = SelectStoreActivity.getCreateIntent(getContext(), null, groupId, pendingMenuItem);
        activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
        startActivityForResult(intent, 56);
    }

    /**
     * Fetches the user's rewards profiles for the white-label group and opens the gift card screen
     * for the store of the first profile. An empty result only hides the loading indicator.
     */
    private void onGiftCard() {
        showLoading();
        SnappyRESTClient.getCustomerRewardsProfileForAllStores(getActivity(), Utils.getWhiteLabelGroupId(requireContext()), new SnappyRequestCallback<CustomerStoreRewardsREST[]>() {
            @Override
            public void onSuccess(CustomerStoreRewardsREST[] response, Header[] headers, int statusCode) {
                if (getActivity() != null) {
                    hideLoading();
                    if (response != null && response.length > 0) {
                        Intent intent = SelfcareGiftCardActivity.getCreateIntent(getActivity(), response[0].storeId, true);
                        getActivity().startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                    }
                }
            }

            @Override
            public void onError(ErrorREST response) {
                hideLoading();
                UIUtils.showToastError(requireContext(), response, R.string.error_get_rewards);
            }
        });
    }

    /**
     * Same lookup as onGiftCard, but opens the membership deposit screen for the first profile's
     * store.
     */
    private void onMembership() {
        showLoading();
        SnappyRESTClient.getCustomerRewardsProfileForAllStores(getActivity(), Utils.getWhiteLabelGroupId(requireContext()), new SnappyRequestCallback<CustomerStoreRewardsREST[]>() {
            @Override
            public void onSuccess(CustomerStoreRewardsREST[] response, Header[] headers, int statusCode) {
                if (getActivity() != null) {
                    hideLoading();
                    if (response != null && response.length > 0) {
                        Intent intent = SelfcareMembershipDepositActivity.getCreateIntent(getActivity(), response[0].storeId, true);
                        getActivity().startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                    }
                }
            }

            @Override
            public void onError(ErrorREST response) {
                hideLoading();
                UIUtils.showToastError(requireContext(), response, R.string.error_get_rewards);
            }
        });
    }

    /**
     * Finds a coupon by code in the user's rewards profile and opens its detail screen. A store id
     * queries that store's profile; otherwise a group id queries the group's profiles. With no
     * user it switches to the rewards tab, and with neither id it does nothing.
     */
    private void openCouponDetail(String couponCode, String storeId, String groupId) {
        final Activity activity = getActivity();
        final UserREST user = SnappySingleton.getUser();

        if (activity == null) {
            return;
        }

        if (user == null) {
            if (mListener instanceof OnFragmentInteractionListener) {
                ((OnFragmentInteractionListener) mListener).onSwitchToRewards();
            }
            return;
        }

        if (!TextUtils.isEmpty(storeId)) {
            showLoading();

            SnappyRESTClient.getCustomerRewardsProfileForStore(
                    getContext(),
                    storeId,
                    new SnappyRequestCallback<CustomerStoreRewardsREST>() {
                        @Override
                        public void onSuccess(CustomerStoreRewardsREST response, Header[] headers, int statusCode) {
                            hideLoading();

                            if (response != null) {
                                // A profile that lacks the code gives a different error toast from
                                // a missing profile, so the user can tell the two apart.
                                for (StoreCouponREST coupon : response.coupons) {
                                    if (TextUtils.equals(coupon.code, couponCode)) {
                                        Intent intent = CouponDetailsActivity.getCreateIntent(activity, coupon, user.getId(), false, false);
                                        activity.startActivity(intent);
                                        activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                                        return;
                                    }
                                }
                                UIUtils.showToastError(requireContext(), null, R.string.error_get_coupon_code);
                            } else {
                                UIUtils.showToastError(requireContext(), null, R.string.error_get_coupons);
                            }
                        }

                        @Override
                        public void onError(ErrorREST response) {
                            hideLoading();
                            UIUtils.showToastError(requireContext(), response, R.string.error_get_coupons);
                        }
                    });
        } else if (!TextUtils.isEmpty(groupId)) {
            showLoading();

            SnappyRESTClient.getCustomerRewardsProfileForAllStores(
                    getContext(),
                    groupId,
                    new SnappyRequestCallback<CustomerStoreRewardsREST[]>() {
                        @Override
                        public void onSuccess(CustomerStoreRewardsREST[] response, Header[] headers, int statusCode) {
                            hideLoading();

                            // Only the first profile of the group is searched. An empty response,
                            // or a first profile with no coupons, ends in the generic coupons
                            // error.
                            if (Utils.isEmpty(response) || Utils.isEmpty(response[0].coupons)) {
                                UIUtils.showToastError(requireContext(), null, R.string.error_get_coupons);
                                return;
                            }

                            for (StoreCouponREST coupon : response[0].coupons) {
                                if (TextUtils.equals(coupon.code, couponCode)) {
                                    Intent intent = CouponDetailsActivity.getCreateIntent(activity, coupon, user.getId(), false, false);
                                    activity.startActivity(intent);
                                    activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                                    return;
                                }
                            }
                            UIUtils.showToastError(requireContext(), null, R.string.error_get_coupon_code);
                        }

                        @Override
                        public void onError(ErrorREST response) {
                            hideLoading();
                            UIUtils.showToastError(requireContext(), response, R.string.error_get_coupons);
                        }
                    });
        }
    }

    /**
     * Refreshes every section. When signed in, each remote section is fetched asynchronously, and
     * its callback first checks isViewInitialized because the view may be gone when the answer
     * arrives. The QR code is shown and refreshed, and the login prompts are hidden. When signed
     * out, the lists are cleared and the prompts shown. Both states then refresh the titled views,
     * the news list and the cart badge.
     */
    @Override
    public void onRefresh(boolean clear) {
        final Context context = getContext();

        // Returning before any view is touched, when detached or before the view exists, keeps the
        // unchecked view fields below from being null.
        if (context == null || !isViewInitialized) {
            return;
        }

        if (SnappySingleton.getUser() != null) {
            // The all-stores rewards request is made only if something will show its result: the
            // coupon list, or the rewards card together with its points label.
            if (couponListView != null || (rewardsCard != null && rewardsPoints != null)) {
                if (rewardsCard != null) {
                    rewardsCard.setVisibility(View.VISIBLE);
                }
                SnappyRESTClient.getCustomerRewardsProfileForAllStores(getContext(), Utils.getWhiteLabelGroupId(requireContext()), new SnappyRequestCallback<CustomerStoreRewardsREST[]>() {
                    @SuppressLint("DefaultLocale")
                    @Override
                    public void onSuccess(CustomerStoreRewardsREST[] response, Header[] headers, int statusCode) {
                        if (!isViewInitialized) {
                            return;
                        }
                        // Only the first profile is shown. The points are formatted into an HTML
                        // string and passed through Html.fromHtml, so the entity in the format
                        // becomes a symbol before the number; 120 points shows the symbol, a space
                        // and 120.
                        if (response != null && response.length > 0) {
                            if (couponListView != null) {
                                couponListView.setData(response[0].coupons);
                            }
                            if (rewardsPoints != null) {
                                rewardsPoints.setVisibility(View.VISIBLE);
                                rewardsPoints.setText(Html.fromHtml(String.format("&#8902; %d", response[0].points)));
                            }
                        }
                    }

                    @Override
                    public void onError(ErrorREST response) {
                        Context context = getContext();
                        if (context == null || !isViewInitialized) {
                            return;
                        }
                        UIUtils.showToastError(context, response, R.string.error_get_rewards);
                        if (rewardsPoints != null) {
                            rewardsPoints.setVisibility(View.GONE);
                        }
                    }
                });
            }

            // Only the reservation callbacks stop the pull-to-refresh spinner, on success or
            // error. The lineup request leaves the spinner alone.
            SnappyRESTClient.getLineupForUser(context, "", response -> {
                if (!isViewInitialized) {
                    return;
                }

                lineupListView.setLineups(response);
            }, response -> {
                Context innerContext = getContext();
                if (innerContext == null || !isViewInitialized) {
                    return;
                }
                UIUtils.showToastError(innerContext, response, R.string.error_get_lineup);
            });

            SnappyRESTClient.getReservationForUser(context, "", response -> {
                if (!isViewInitialized) {
                    return;
                }

                refreshLayout.setRefreshing(false);

                reservationListView.setReservations(response);
            }, response -> {
                Context innerContext = getContext();
                if (innerContext == null || !isViewInitialized) {
                    return;
                }
                refreshLayout.setRefreshing(false);

                UIUtils.showToastError(innerContext, response, R.string.error_get_reservations);
            });

            // An empty first name uses the plain greeting; otherwise the greeting includes the
            // name.
            if (welcomeMessage != null) {
                String userName = SnappySingleton.getUser().getFirstName();
                if (TextUtils.isEmpty(userName)) {
                    welcomeMessage.setText(getString(R.string.system_home_welcome));
                } else {
                    welcomeMessage.setText(getString(R.string.system_home_welcome_name, userName));
                }
            }

            if (balanceContainer != null) {
                // The balance container is shown only after a successful reply, and a null body
                // shows a zero price. Amounts are formatted with the Canadian locale.
                SnappyRESTClient.getUserBalance(context, new SnappyRequestCallback<MembershipBalance>() {
                    @Override
                    public void onSuccess(MembershipBalance response, Header[] headers, int statusCode) {
                        if (!isViewInitialized) {
                            return;
                        }
                        balanceContainer.setVisibility(View.VISIBLE);

                        if (response != null) {
                            balanceAmount.setText(UIUtils.getPriceString(response.currentBalance, Locale.CANADA));
                        } else {
                            balanceAmount.setText(UIUtils.getPriceString(0.0, Locale.CANADA));
                        }
                    }

                    @Override
                    public void onError(ErrorREST response) {
                        Context context = getContext();
                        if (context == null || !isViewInitialized) {
                            return;
                        }
                        balanceContainer.setVisibility(View.GONE);

                        UIUtils.showToastError(context, response, R.string.error_get_rewards);
                    }
                });
            }

            // Showing the container and calling refreshQRCode starts the timed QR refresh cycle
            // for a signed-in user.
            if (qrContainer != null) {
                qrContainer.setVisibility(View.VISIBLE);
                refreshQRCode();
            }

            if (loggedOutContainer != null) {
                loggedOutContainer.setVisibility(View.GONE);
            }

            if (loginBar != null) {
                loginBar.setVisibility(View.GONE);
            }

            if (loginCard != null) {
                loginCard.setVisibility(View.GONE);
            }
        } else {
            // Passing null clears each list. pauseQRRefresh runs before the QR is hidden, so no
            // queued refresh fetches a code for a signed-out user.
            if (couponListView != null) {
                couponListView.setData(null);
            }
            lineupListView.setLineups(null);
            reservationListView.setReservations(null);
            refreshLayout.setRefreshing(false);
            if (welcomeMessage != null) {
                welcomeMessage.setText(getString(R.string.system_home_welcome_logged_out));
            }
            if (balanceContainer != null) {
                balanceContainer.setVisibility(View.GONE);
            }
            if (qrContainer != null) {
                pauseQRRefresh();
                qrContainer.setVisibility(View.GONE);
            }
            if (loggedOutContainer != null) {
                loggedOutContainer.setVisibility(View.VISIBLE);
            }

            if (loginBar != null) {
                loginBar.setVisibility(View.VISIBLE);
            }

            if (loginCard != null) {
                loginCard.setVisibility(View.VISIBLE);
            }

            if (rewardsCard != null) {
                rewardsCard.setVisibility(View.GONE);
            }

            if (rewardsPoints != null) {
                rewardsPoints.setVisibility(View.GONE);
            }
        }
        // The titled views are asked to refresh in both states. The news list then reloads only if
        // it reports a need to for the current scroll offset, and the cart badge is updated from
        // the shared order.
        redeemableItemTitledView.refreshView();
        punchCardTitledView.refreshView();
        orderHistoryTitledView.refreshView();

        newsListView.onRefresh(newsListView.needsRefresh(nestedScrollView.getScrollY()));

        setFabBadge();
    }

    /**
     * Opens the full list for the tapped titled view. Only order history uses
     * startActivityForResult, with code 48, because it can return a store to switch to.
     */
    @Override
    public void onViewAll(TitledView titledView) {
        final Activity activity = getActivity();

        if (activity == null) {
            return;
        }

        if (titledView == redeemableItemTitledView) {
            activity.startActivity(new Intent(getContext(), RedeemableItemsActivity.class));
            activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
        } else if (titledView == punchCardTitledView) {
            activity.startActivity(new Intent(getContext(), PunchCardsActivity.class));
            activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
        } else if (titledView == orderHistoryTitledView) {
            startActivityForResult(new Intent(getContext(), OrderHistoryActivity.class), 48);
            activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
        }
    }

    /**
     * Handles a tap on the single item inside a titled view, which is again chosen by reference.
     */
    @Override
    public void onContent(TitledView titledView) {
        final Activity activity = getActivity();

        if (activity == null) {
            return;
        }

        if (titledView == redeemableItemTitledView) {
            final StoreRewardOption data = redeemableItemTitledView.getData();

            if (data != null) {
                // An online-redeemable option first fetches the rewards profile, and the detail
                // screen opens either way. It gets the first profile, or null when the list is
                // empty or the request fails. Options that are not online-redeemable only show an
                // OK dialog naming the reward.
                if (data.onlineRedeemable) {
                    showLoading();
                    SnappyRESTClient.getCustomerRewardsProfileForAllStores(getContext(), Utils.getWhiteLabelGroupId(requireContext()), new SnappyRequestCallback<CustomerStoreRewardsREST[]>() {
                        @Override
                        public void onSuccess(CustomerStoreRewardsREST[] response, Header[] headers, int statusCode) {
                            hideLoading();
                            CustomerStoreRewardsREST customerStoreRewards = null;
                            if (Utils.isEmpty(response) || response.length <= 0) {
                                customerStoreRewards = null;
                            } else {
                                customerStoreRewards = response[0];
                            }
                            Intent intent = RedeemOptionDetailsActivity.getCreateIntent(activity, data, customerStoreRewards, false);
                            activity.startActivity(intent);
                            activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                        }

                        @Override
                        public void onError(ErrorREST response) {
                            hideLoading();
                            Intent intent = RedeemOptionDetailsActivity.getCreateIntent(activity, data, null, false);
                            activity.startActivity(intent);
                            activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                        }
                    });
                } else {
                    UIUtils.showConfirmationWithoutCancel(getActivity(),
                            getString(R.string.not_online_redeemable_title),
                            getString(R.string.redeem_option_not_online_redeemable, data.rewardName),
                            getString(R.string.ok),
                            (dialog, which) -> {
                                dialog.dismiss();
                            });
                }
            }
        } else if (titledView == punchCardTitledView) {
            final StorePunchCardREST data = punchCardTitledView.getData();
            UserREST user = SnappySingleton.getUser();

            // Punch cards need a signed-in user because the detail screen takes the user id.
            // Online-redeemable cards open that screen; others show an OK dialog naming the card.
            if (data != null && user != null) {
                if (data.onlineRedeemable) {
                    activity.startActivity(PunchCardDetailsActivity.getCreateIntent(activity, data, user.getId(), false));
                    activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                } else {
                    UIUtils.showConfirmationWithoutCancel(getActivity(),
                            getString(R.string.not_online_redeemable_title),
                            getString(R.string.punch_card_not_online_redeemable, data.name),
                            getString(R.string.ok),
                            (dialog, which) -> {
                                dialog.dismiss();
                            });
                }
            }
        } else if (titledView == orderHistoryTitledView) {
            final OrderHistoryREST data = orderHistoryTitledView.getData();

            if (data != null) {
                if ("UNPAID".equals(data.orderStatus)) { // navigate the order to order cart
                    proceedToStore(data.storeId, null, StoreHomeActivity.PENDING_ACTION.OPEN_SHOPPING_CART);
                } else {
                    // Orders in any other status open the order detail screen with code 47, so a
                    // store id it returns can switch to that store's cart.
                    Intent intent = new Intent(getContext(), OrderHistoryDetailActivity.class);

                    intent.putExtra(OrderHistoryDetailActivity.INTENT_ORDER_ID, data.orderId);
                    intent.putExtra(OrderHistoryDetailActivity.INTENT_DISPLAY_ID, data.displayId);
                    intent.putExtra("storeImage", data.storeImage);

                    startActivityForResult(intent, 47);
                }
            }
        }
    }

    /**
     * Needs both a user and a user id, since the coupon detail screen takes the id; without them
     * the tap does nothing.
     */
    @Override
    public void onCouponSelected(StoreCouponREST coupon) {
        if (coupon != null && getActivity() != null) {
            UserREST user = SnappySingleton.getUser();

            if (user != null && user.getId() != null) {
                Intent intent = CouponDetailsActivity.getCreateIntent(getActivity(), coupon, user.getId(), false, false);

                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
            }
        }
    }

    /**
     * Only the queued refresh is cancelled. A QR request already in flight still completes, but its
     * answer is dropped and queues no next refresh unless the fragment is resumed again.
     */
    public void pauseQRRefresh() {
        qrCodeRefreshHandler.removeCallbacks(qrCodeRefreshRunnable);
    }

    /**
     * Fetches a fresh QR token and builds a rewards URL from it and the user id. It draws the code
     * on a background task at the image view's current size, then re-arms the timer. Without a QR
     * container it does nothing and queues no refresh.
     */
    public void refreshQRCode() {
        if (qrContainer != null) {
            qrCodeProgress.setVisibility(View.VISIBLE);
            // Any queued refresh is dropped before fetching, so at most one refresh waits at a
            // time. Each outcome below queues exactly one new refresh, 60 s later after a null or
            // failed response, unless the fragment is no longer resumed when it comes.
            qrCodeRefreshHandler.removeCallbacks(qrCodeRefreshRunnable);
            SnappyRESTClient.getUserQRCode(getContext(), null, response -> {
                if (!isResumed()) {
                    return;
                }
                if (response == null) {
                    Toast.makeText(getContext(), R.string.rewards_qrcode_currently_unavailable, Toast.LENGTH_LONG).show();
                    // A null answer counts as unavailable: the user sees a toast, and another try
                    // is queued one minute later.
                    qrCodeRefreshHandler.postDelayed(qrCodeRefreshRunnable, 60000);
                    qrCodeProgress.setVisibility(View.GONE);
                } else {
                    UserREST user = SnappySingleton.getUser();
                    String userId = null;
                    if (user != null) {
                        userId = user.getId();
                    }
                    // The link is a fixed rewards URL prefix plus the token, with a customerId
                    // query parameter added when a user id is known.
                    String urlString = "https://qr-rewards.example/app/user/" + response.qrCodeToken;
                    if (userId != null) {
                        urlString += "?customerId=" + userId;
                    }
                    // Inside the lambda, this still refers to the fragment, because lambdas do not
                    // rebind it. The task holds it only through a weak reference.
                    new QRGenTask(urlString, this, qrCode.getWidth(), qrCode.getHeight()).execute();

                    // refresh one minute before the code expires, but no sooner than 15 seconds
                    int refreshSeconds = response.expiredTimeInSeconds - 60;
                    if (refreshSeconds < 15) {
                        refreshSeconds = 15;
                    }
                    qrCodeRefreshHandler.postDelayed(qrCodeRefreshRunnable, refreshSeconds * 1000);
                }
            }, response -> {
                if (!isResumed()) {
                    return;
                }
                // On failure the old image is cleared, so an outdated code does not stay on
                // screen, and a retry is queued 60 s later.
                qrCodeProgress.setVisibility(View.GONE);
                qrCode.setImageDrawable(null);
                UIUtils.showToastError(getContext(), response, R.string.rewards_qrcode_currently_unavailable);
                qrCodeRefreshHandler.postDelayed(qrCodeRefreshRunnable, 60000);
            });
        }
    }

    /**
     * For example, an order with 3 items in a loaded store shows 3 on the badge. With no loaded
     * store or an empty order, the badge is hidden.
     */
    private void setFabBadge() {
        StoreREST store = SnappySingleton.getStore();
        OrderREST order = SnappySingleton.getOrder();
        if (ordersFab != null && ordersFabBadge != null) {
            if (store != null && order != null && order.getItemCount() > 0) {
                ordersFabBadge.setVisibility(View.VISIBLE);
                ordersFabBadge.setText(Integer.toString(order.getItemCount()));
            } else {
                ordersFabBadge.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns true, matching the toolbar this fragment installs as the support action bar.
     */
    @Override
    public boolean hasActionBar() {
        return true;
    }

    /**
     * Selecting the tab does nothing extra. Refreshing is left to onResume and pull-to-refresh.
     */
    @Override
    public void onSelected() {

    }

    /**
     * Callbacks the host activity must implement, as enforced in onAttach: switching to the
     * rewards or search tab, and applying a search filter or query chosen on this tab.
     */
    interface OnFragmentInteractionListener extends SystemBaseTabFragment.OnFragmentInteractionListener {
        void onSwitchToRewards();

        void onFilterQuery(StoreSearchCriteria.StoreSearchFilter filter);

        void onSearchQuery(String query);

        void onSwitchToSearch();

    }

    /**
     * Draws the QR bitmap off the main thread and applies it in onPostExecute on the main thread.
     * The weak reference lets the fragment be collected while the task runs, and the result is
     * then dropped.
     */
    private static class QRGenTask extends AsyncTask<Void, Void, Bitmap> {
        private String url;
        private int width, height;
        private WeakReference<SystemHomeFragment> fragmentReference;

        QRGenTask(String url, SystemHomeFragment fragment, int width, int height) {
            this.fragmentReference = new WeakReference<>(fragment);
            this.url = url;
            this.width = width;
            this.height = height;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            // The size is fixed when the task is created. QRGen renders the URL into a bitmap of
            // exactly that width and height.
            return QRCode.from(url).withSize(width, height).bitmap();
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            SystemHomeFragment fragment = fragmentReference.get();
            if (fragment == null) {
                return;
            }
            // Only the container is checked. qrCode and qrCodeProgress are found alongside it in
            // doViewCreate and are assumed present whenever it is.
            if (fragment.qrContainer != null) {
                fragment.qrCode.setImageBitmap(result);
                fragment.qrCodeProgress.setVisibility(View.GONE);
            }
        }
    }
}
