/*
 * Loads and shows ads from the ad SDK in three forms: a rewarded video, a banner express ad and a
 * self-rendered native ad, all tied to an Activity held only weakly. loadRewardAd stores the
 * loaded video, attaches play and download listeners, and hands the video to AdCallback for the
 * caller to show; playback completion is reported back through onAdLoad. loadBannerAd takes the
 * first returned ad, wires interaction, dislike and optional download listeners in bindAdListener,
 * then renders it, and a successful render replaces whatever mBannerContainer holds. setLayout
 * must be called before banner or dislike callbacks arrive, because they use the container
 * directly. mHasShowDownloadActive and mCreativeButton are shared across listeners, and destroy
 * releases only the banner ad.
 */
package com.evrotia.bookv4.ad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.evrotia.bookv4.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppConfig;
import unnamed.LogUtil;
import unnamed.StatsReporter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;

public class TTDialogImpl
{
	/**
	 * Public, mutable static ad slot ids; only REWARD_TT_ID is read here, while the banner slot
	 * comes from the constructor's id.
	 */
	public static String BANNER_TT_SEARCH_ID = "945650651";
	public static String BANNER_TT_DETAIL_ID = "945650655";
	public static String BANNER_TT_CLASSIFY_ID = "945650661";
	public static String REWARD_TT_ID = "945650724";
	public static String read_page_id = "945650753";
	private Button mCreativeButton;
	/**
	 * Shared by the reward and banner download listeners so the "downloading" message appears once
	 * per download until onIdle resets it.
	 */
	private boolean mHasShowDownloadActive = false;
	private AdCallback callback;
	private TTNativeExpressAd mTTAd;
	private TTAdNative mTTAdNative;
	private ViewGroup mBannerContainer;
	/**
	 * Held weakly so this helper does not keep a closed Activity alive; each loader checks it
	 * before building a request.
	 */
	private WeakReference<Activity> weakReference;
	/**
	 * Chosen from type in the constructor: 0 selects tt_native_ad, any other value selects
	 * layout_banner_native.
	 */
	private int layoutId;
	private String codeId;
	/**
	 * Besides the layout, a non-zero type makes setAdData register the native view for clicks and
	 * impressions.
	 */
	private int type;
	private TTRewardVideoAd mttRewardVideoAd;

	/**
	 * Builds the SDK's ad-loading client from the given Activity; id becomes the slot used by
	 * loadBannerAd.
	 */
	public TTDialogImpl(Activity context, AdCallback callback, int type, String id)
	{
		weakReference = new WeakReference<>(context);
		this.callback = callback;
		mTTAdNative = TTAdManagerHolder.getInstance().createAdNative(context);
		this.codeId = id;
		this.type = type;
		if (type == 0)
		{
			this.layoutId = R.layout.tt_native_ad;
		}
		else
		{
			layoutId = R.layout.layout_banner_native;
		}
	}

	/**
	 * Container that receives the rendered banner and is emptied on load error or dislike.
	 */
	public void setLayout(ViewGroup viewGroup)
	{
		this.mBannerContainer = viewGroup;
	}

	/**
	 * Silently does nothing once the Activity has been collected; otherwise reports a request
	 * event, then loads asynchronously.
	 */
	public void loadRewardAd()
	{
		final Activity context = weakReference.get();
		if (context != null)
		{
			StatsReporter.reportEvent(context, "jrtt", "ad_requst", 4, REWARD_TT_ID);
			// Asks for a portrait video rewarding 5 units of the named reward, tagged with the
			// current session id as the user id.
			AdSlot adSlot31 = new AdSlot.Builder()
					.setCodeId(REWARD_TT_ID) //此处传入在媒体平台中产生的广告位的codeID
					.setSupportDeepLink(true)
					.setImageAcceptedSize(1080, 1920)
					.setRewardName("分钟") // 奖励的名称
					.setRewardAmount(5)  //奖励的数量
					.setUserID(AppConfig.getInstance().sessionId)//用户id
					.setMediaExtra("media_extra") //附加参数
					.setOrientation(1)//期望视频的播放方向
					.build();
			mTTAdNative.loadRewardVideoAd(adSlot31, new TTAdNative.RewardVideoAdListener()
			{
				@Override
				public void onError(int i, String s)
				{
					Log.e("TTDialogImpl", s);
					// Failed loads are reported with "-1" as an extra value; the callback is not
					// told about the failure.
					StatsReporter.reportEvent(context, "jrtt", "ad_requst_re", 4, REWARD_TT_ID, "-1");
				}

				@Override
				public void onRewardVideoCached()
				{
					Log.e("TTDialogImpl", "rewardVideoAd video cached");
				}

				@Override
				public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd)
				{
					Log.e("TTDialogImpl", "rewardVideoAd loaded");
					// Kept in a field so the ad outlives this listener; it is also what gets
					// passed to onLoadTTReward below.
					mttRewardVideoAd = ttRewardVideoAd;
					mttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener()
					{
						@Override
						public void onAdShow()
						{
							Log.e("TTDialogImpl", "rewardVideoAd show");
							// Impression event for the reward slot, sent when the SDK starts
							// showing the video.
							StatsReporter.reportEvent(context, "jrtt", "f000", 4, REWARD_TT_ID);
						}

						@Override
						public void onAdVideoBarClick()
						{
							Log.e("TTDialogImpl", "rewardVideoAd bar click");
							StatsReporter.reportEvent(context, "jrtt", "a000", 4, REWARD_TT_ID);
						}

						@Override
						public void onAdClose()
						{
							Log.e("TTDialogImpl", "rewardVideoAd close");
						}

						//视频播放完成回调
						@Override
						public void onVideoComplete()
						{
							Log.e("TTDialogImpl", "rewardVideoAd complete");
							if (callback != null)
							{
								callback.onAdLoad(1, "success");
							}
						}

						@Override
						public void onVideoError()
						{
							Log.e("TTDialogImpl", "rewardVideoAd error");
						}

						//奖励验证回调
						@Override
						public void onRewardVerify(boolean b, int i, String s, int i1, String s1)
						{

						}

						@Override
						public void onSkippedVideo()
						{

						}
					});
					mttRewardVideoAd.setDownloadListener(new TTAppDownloadListener()
					{
						@Override
						public void onIdle()
						{
							// Clearing the flag lets the next active download show its toast
							// again.
							mHasShowDownloadActive = false;
						}

						@Override
						public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName)
						{
							// Only the first progress event of a download shows a toast; later
							// progress events are ignored until onIdle.
							if (!mHasShowDownloadActive)
							{
								mHasShowDownloadActive = true;
								Toast.makeText(context.getApplicationContext(), "下载中，点击下载区域暂停", 1).show();
							}
						}

						@Override
						public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName)
						{
							Toast.makeText(context.getApplicationContext(), "下载暂停，点击下载区域继续", 1).show();
						}

						@Override
						public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName)
						{
							Toast.makeText(context.getApplicationContext(), "下载失败，点击下载区域重新下载", 1).show();
						}

						@Override
						public void onDownloadFinished(long totalBytes, String fileName, String appName)
						{
							Toast.makeText(context.getApplicationContext(), "下载失败，点击下载区域重新下载", 1).show();
						}

						@Override
						public void onInstalled(String fileName, String appName)
						{
							Toast.makeText(context.getApplicationContext(), "安装完成，点击下载区域打开", 1).show();
						}
					});
					// Listeners are attached before the ad is handed over, so events from showing
					// it are always caught.
					if (callback != null)
					{
						callback.onLoadTTReward(mttRewardVideoAd);
					}
				}
			});
		}
	}

	/**
	 * Uses the slot id given to the constructor; a request for one template ad sized 300x45,
	 * delivered asynchronously.
	 */
	public void loadBannerAd()
	{
		if (weakReference.get() != null)
		{
			AdSlot adSlot3 = new AdSlot.Builder()
					.setCodeId(codeId) //广告位id
					.setSupportDeepLink(true)
					.setAdCount(1) //请求广告数量
					.setExpressViewAcceptedSize(300, 45) //期望模板广告view的大小
					.setImageAcceptedSize(640, 320)
					.build();
			mTTAdNative.loadBannerExpressAd(adSlot3, new TTAdNative.NativeExpressAdListener()
			{
				@Override
				public void onError(int code, String message)
				{
					LogUtil.log("load error : " + code + ", " + message);
					// On failure any previous banner is removed rather than left showing.
					mBannerContainer.removeAllViews();
				}

				@Override
				public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads)
				{
					// An empty or null result leaves mTTAd and the container unchanged.
					if (ads == null || ads.size() == 0)
					{
						return;
					}
					// Only the first ad is used; it replaces mTTAd, the ad that destroy later
					// releases.
					mTTAd = ads.get(0);
					// Carousel interval in milliseconds: 30 * 1000 = 30000, so the banner rotates
					// every 30 seconds.
					mTTAd.setSlideIntervalTime(30 * 1000);
					bindAdListener(mTTAd);
					LogUtil.log("load success!");
				}
			});
		}
	}

	/**
	 * Attaches listeners and starts rendering; the rendered view reaches the screen only through
	 * onRenderSuccess.
	 */
	private void bindAdListener(TTNativeExpressAd ad)
	{
		ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener()
		{
			@Override
			public void onAdClicked(View view, int type)
			{
				LogUtil.log("广告被点击");
			}

			@Override
			public void onAdShow(View view, int type)
			{
				LogUtil.log("广告展示");
			}

			@Override
			public void onRenderFail(View view, String msg, int code)
			{
				LogUtil.log(msg + " code:" + code);
			}

			@Override
			public void onRenderSuccess(View view, float width, float height)
			{
				LogUtil.log("渲染成功");
				// Clearing first keeps a single banner in the container when a new render replaces
				// an older one.
				mBannerContainer.removeAllViews();
				mBannerContainer.addView(view);
			}
		});
		//dislike设置
		bindDislike(ad, false);
		// 只有下载类广告才设置下载监听
		if (ad.getInteractionType() != 4)
		{
			// Ads that are not of the download type render straight away without a download
			// listener.
			ad.render();
			return;
		}
		// These download events are only logged; the shared flag keeps the "downloading" log to
		// once per download.
		ad.setDownloadListener(new TTAppDownloadListener()
		{
			@Override
			public void onIdle()
			{
				LogUtil.log("点击开始下载");
			}

			@Override
			public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName)
			{
				if (!mHasShowDownloadActive)
				{
					mHasShowDownloadActive = true;
					LogUtil.log("下载中，点击暂停");
				}
			}

			@Override
			public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName)
			{
				LogUtil.log("下载中，点击继续");
			}

			@Override
			public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName)
			{
				LogUtil.log("下载中，点击重新下载");
			}

			@Override
			public void onInstalled(String fileName, String appName)
			{
				LogUtil.log("安装完成，点击图片打开");
			}

			@Override
			public void onDownloadFinished(long totalBytes, String fileName, String appName)
			{
				LogUtil.log("点击安装");
			}
		});

		// mTTAd was set to this same ad in onNativeExpressAdLoad just before this call, so the ad
		// is rendered here.
		if (mTTAd != null)
		{
			mTTAd.render();
		}
		else
		{
			LogUtil.log("请先加载广告..");
		}
	}

	/**
	 * With customizeDislike false the SDK's default dislike popup is used; with true a
	 * DislikeDialog is built from the ad's filter words.
	 */
	private void bindDislike(TTNativeExpressAd ad, boolean customizeDislike)
	{
		if (customizeDislike)
		{
			//自定义的dislike交互，
			List<FilterWord> words = ad.getFilterWords();
			// No filter words means no custom dialog is set at all, and the default callback below
			// is skipped too.
			if (words == null || words.isEmpty())
			{
				return;
			}
			// Gets the Activity straight from the weak reference with no null check.
			final DislikeDialog dislikeDialog = new DislikeDialog(weakReference.get(), words);
			dislikeDialog.setOnDislikeItemClick(new DislikeDialog.OnDislikeItemClick()
			{
				@Override
				public void onItemClick(FilterWord filterWord)
				{
					//屏蔽广告
					LogUtil.log("点击 " + filterWord.getName());
					mBannerContainer.removeAllViews();
				}
			});
			ad.setDislikeDialog(dislikeDialog);
			return;
		}
		//使用默认dislike弹出样式
		ad.setDislikeCallback(weakReference.get(), new TTAdDislike.DislikeInteractionCallback()
		{
			// Picking any dislike reason removes the banner from the container.
			@Override
			public void onSelected(int position, String value)
			{
				LogUtil.log("点击 " + value);
				//屏蔽广告
				mBannerContainer.removeAllViews();
			}

			@Override
			public void onRefuse()
			{
			}

			@Override
			public void onCancel()
			{
				LogUtil.log("点击取消 ");
			}
		});
	}


	/**
	 * Fills a native ad layout, picks the creative button's text by interaction type, loads
	 * pictures with Glide and, for non-zero type, registers the views; the caller is notified only
	 * after the main image loads.
	 */
	private void setAdData(final Activity context, final View nativeView, final TTNativeAd nativeAd)
	{
		TextView title_native_ad = nativeView.findViewById(R.id.tv_native_ad_title);
		title_native_ad.setText(nativeAd.getTitle());
		TextView desc_native_ad = nativeView.findViewById(R.id.tv_native_ad_desc);
		desc_native_ad.setText(nativeAd.getDescription());
		ImageView img_dislike = nativeView.findViewById(R.id.img_native_dislike);
		ImageView iv_native_image = nativeView.findViewById(R.id.iv_native_image);
		ImageView iv_native_icon = nativeView.findViewById(R.id.iv_native_icon);
		bindDislikeAction(nativeAd, img_dislike);
		mCreativeButton = nativeView.findViewById(R.id.btn_native_creative);
		// Per the branch comments: 4 downloads an app, 5 places a call, 2 and 3 open a page; other
		// types hide the button.
		switch (nativeAd.getInteractionType())
		{
			case 4:
				//the button can be clicked to download apk
				nativeAd.setActivityForDownloadApp(context);
				mCreativeButton.setVisibility(View.VISIBLE);
				// mDownloadListener writes progress into mCreativeButton, which was just set to
				// this layout's button.
				nativeAd.setDownloadListener(mDownloadListener); // 注册下载监听器
				break;
			case 5:
				//can call phone after click
				mCreativeButton.setVisibility(View.VISIBLE);
				mCreativeButton.setText("立即拨打");
				break;
			case 3:
			case 2:
				//let users browser after click
				mCreativeButton.setVisibility(View.VISIBLE);
				mCreativeButton.setText("查看详情");
				break;
			default:
				//the button can not be clicked
				mCreativeButton.setVisibility(View.GONE);
				break;
		}
		// The whole ad view counts as a normal click area and the creative button as a creative
		// click area.
		List<View> clickViewList = new ArrayList<>();
		clickViewList.add(nativeView);
		List<View> creativeViewList = new ArrayList<>();
		creativeViewList.add(mCreativeButton);
		if (nativeAd.getImageList() != null && !nativeAd.getImageList().isEmpty())
		{
			final TTImage image = nativeAd.getImageList().get(0);
			// Skips the image load once the Activity is finishing; the callback then never fires,
			// as it also doesn't with no images.
			if (image != null && image.isValid() && !context.isFinishing())
			{
				Glide.with(context).load(image.getImageUrl()).into(new CustomViewTarget<View, Drawable>(iv_native_image)
				{
					@Override
					public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition)
					{
						iv_native_image.setImageDrawable(resource);
						if (callback != null)
						{
							// Hands the filled view and both click lists to the caller only once
							// the main image is in place.
							callback.lonLoadTTNativtView(nativeView, clickViewList, creativeViewList, nativeAd);
						}
					}

					@Override
					public void onLoadFailed(@Nullable Drawable errorDrawable)
					{

					}

					@Override
					public void onResourceCleared(@Nullable Drawable placeholder)
					{

					}
				});
			}
		}
		final TTImage icon = nativeAd.getIcon();
		// The icon is loaded independently and does not trigger the callback.
		if (icon != null && icon.isValid() && !context.isFinishing())
		{
			Glide.with(context).load(icon.getImageUrl()).into(new CustomViewTarget<View, Drawable>(iv_native_icon)
			{
				@Override
				public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition)
				{
					iv_native_icon.setImageDrawable(resource);
				}

				@Override
				public void onLoadFailed(@Nullable Drawable errorDrawable)
				{

				}

				@Override
				public void onResourceCleared(@Nullable Drawable placeholder)
				{

				}
			});
		}
		// Only non-zero types register the view, so click and impression events below are tracked
		// only for them.
		if (type != 0)
		{
			nativeAd.registerViewForInteraction((ViewGroup) nativeView, clickViewList, creativeViewList, img_dislike, new TTNativeAd.AdInteractionListener()
			{
				@Override
				public void onAdClicked(View view, TTNativeAd ad)
				{
					if (ad != null)
					{
						Log.e("TTDialogImpl", "广告" + ad.getTitle() + "被点击");
						if (type == 0)
						{
							StatsReporter.reportEvent(context, "jrtt", "a000", 3, codeId);
						}
						else
						{
							StatsReporter.reportEvent(context, "jrtt", "a000", 1, codeId);
						}
					}
				}

				@Override
				public void onAdCreativeClick(View view, TTNativeAd ad)
				{
					if (ad != null)
					{
						Log.e("TTDialogImpl", "广告" + ad.getTitle() + "被创意按钮被点击");
						if (type == 0)
						{
							StatsReporter.reportEvent(context, "jrtt", "a000", 3, codeId);
						}
						else
						{
							StatsReporter.reportEvent(context, "jrtt", "a000", 1, codeId);
						}
					}
				}

				@Override
				public void onAdShow(TTNativeAd ad)
				{
					if (ad != null)
					{
						Log.e("TTDialogImpl", "广告" + ad.getTitle() + "展示");
						if (type == 0)
						{
							StatsReporter.reportEvent(context, "jrtt", "f000", 3, codeId);
						}
						else
						{
							StatsReporter.reportEvent(context, "jrtt", "f000", 1, codeId);
						}
					}
				}
			});
		}
	}

	/**
	 * Created with the instance; its text updates go to whichever button setAdData bound last, and
	 * are skipped while none is bound.
	 */
	private final TTAppDownloadListener mDownloadListener = new TTAppDownloadListener()
	{
		@Override
		public void onIdle()
		{
			if (mCreativeButton != null)
			{
				mCreativeButton.setText("开始下载");
			}
		}

		@SuppressLint("SetTextI18n")
		@Override
		public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName)
		{
			if (mCreativeButton != null)
			{
				// Guards against an unknown or zero total, which would otherwise divide by zero.
				if (totalBytes <= 0L)
				{
					mCreativeButton.setText("下载中 percent: " + 0);
				}
				else
				{
					// Integer percent, truncated: currBytes 2047 of totalBytes 4096 gives 204700 /
					// 4096 = 49.
					mCreativeButton.setText("下载中 percent: " + (currBytes * 100 / totalBytes));
				}
			}
		}

		@SuppressLint("SetTextI18n")
		@Override
		public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName)
		{
			if (mCreativeButton != null)
			{
				if (totalBytes <= 0L)
				{
					mCreativeButton.setText("下载暂停 percent: " + 0);
				}
				else
				{
					// Same long arithmetic as the active case, truncating toward zero.
					mCreativeButton.setText("下载暂停 percent: " + (currBytes * 100 / totalBytes));
				}
			}
		}

		@Override
		public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName)
		{
			if (mCreativeButton != null)
			{
				mCreativeButton.setText("重新下载");
			}
		}

		@Override
		public void onInstalled(String fileName, String appName)
		{
			if (mCreativeButton != null)
			{
				mCreativeButton.setText("点击打开");
			}
		}

		@Override
		public void onDownloadFinished(long totalBytes, String fileName, String appName)
		{
			if (mCreativeButton != null)
			{
				mCreativeButton.setText("点击安装");
			}
		}
	};

	/**
	 * Releases only the banner ad; the reward video and native ads are not released here.
	 */
	public void destroy()
	{
		if (mTTAd != null)
		{
			mTTAd.destroy();
		}
	}

	/**
	 * Wires the SDK's dislike dialog to the dislike icon; choosing a reason clears the banner
	 * container.
	 */
	private void bindDislikeAction(TTNativeAd ad, View dislikeView)
	{

		Activity activity = weakReference.get();
		if (activity == null)
		{
			// With the Activity gone the icon gets no click listener, so tapping it does nothing.
			return;
		}
		TTAdDislike ttAdDislike = ad.getDislikeDialog(activity);
		// A null dialog leaves the click listener below in place but without effect.
		if (ttAdDislike != null)
		{
			ttAdDislike.setDislikeInteractionCallback(new TTAdDislike.DislikeInteractionCallback()
			{
				@Override
				public void onSelected(int position, String value)
				{
					if (mBannerContainer != null)
					{
						mBannerContainer.removeAllViews();
					}
				}

				@Override
				public void onCancel()
				{

				}

				@Override
				public void onRefuse()
				{

				}
			});
		}
		dislikeView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (ttAdDislike != null)
				{
					ttAdDislike.showDislikeDialog();
				}
			}
		});
	}
}
