/*
 * Shows a forum module's statistics as a themed list card, loading them through a background task
 * and rebuilding the card on each load. onActivityCreated reads the module id, hides the card and
 * empty text, and starts a StatisticsTask; the refresh menu item and onActivityResult with request
 * code 111 start further tasks. The task loads forum info if it is missing, then fetches
 * statistics; onPostExecute turns each non-null count into a formatted row, installs or replaces a
 * StatisticsCard or shows the empty view, then fades out the progress bar. Dark or light layouts
 * and colours follow the configured primary background colour.
 */
package com.wellaren.forum.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.wellaren.context.ApplicationContext;
import com.wellaren.model.ForumStatisticItem;
import com.wellaren.model.forum.ForumModule;
import com.wellaren.model.forum.ForumStatistics;
import com.wellaren.service.forum.ServiceResult;
import com.wellaren.task.BackgroundTask;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLogger;
import com.daily.audio.bible.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public final class ForumStatisticsFragment extends Fragment
{
	/**
	 * Set in onCreate; onCreateView and every nested class read configManager and forumManager
	 * from it, so it must be assigned before the view is inflated.
	 */
	protected ApplicationContext appContext;
	protected long moduleId;

	/**
	 * Last task started; the refresh item checks its status so a second load is not started while
	 * one is running.
	 */
	private StatisticsTask statisticsTask;

	/**
	 * Looked up once per activity creation; loadStatistics checks its forumInfo to decide whether
	 * forum info must be loaded first.
	 */
	private ForumModule forumModule;
	private CardViewNative statisticsCard;
	private TextView emptyView;

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		appContext = (ApplicationContext) getActivity().getApplicationContext();
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = null;
		// Exact, case-sensitive match; any other configured value selects the light layout.
		if (appContext.configManager.config.PrimaryBgColor.equals("DARK"))
		{
			view = inflater.inflate(R.layout.forum_statistics_dark, null);
		} else
		{
			view = inflater.inflate(R.layout.forum_statistics_light, null);
		}

		return view;
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);		

		// Bundle.getLong yields 0 when the argument is absent.
		moduleId = getArguments().getLong("ARG_MODULE_ID");

		forumModule = appContext.forumManager.getModule(moduleId);
		
		// Both views start hidden so neither shows stale content before the first result arrives.
		statisticsCard = (CardViewNative) getActivity().findViewById(R.id.card_statistics_stats);
		statisticsCard.setVisibility(View.GONE);
		emptyView = (TextView) getActivity().findViewById(R.id.empty);
		emptyView.setVisibility(View.GONE);
		
		// Started only after statisticsCard and emptyView are found, because onPostExecute writes
		// to both.
		statisticsTask = new StatisticsTask();
		statisticsTask.execute(new Void[0]);
	}

	@Override
	public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.forum_statistics_option_menu, menu);

		// Set Icon Color
		try
		{
			MenuItem refreshItem = menu.findItem(R.id.menu_refresh);

			// Any failure here, such as an unparsable colour string, is logged and the icon from
			// the menu resource is kept.
			int abBgColor = Color.parseColor(appContext.configManager.config.ActionBarBgColor);
			// A white contrast colour means the bar is dark, so the white icon is used.
			if (ColorUtils.getContrastColor(abBgColor) == Color.WHITE)
			{
				refreshItem.setIcon(R.drawable.ic_refresh_white_24dp);
			} else
			{
				refreshItem.setIcon(R.drawable.ic_refresh_black_24dp);
			}
		} catch (Exception ex)
		{
			ErrorLogger.log(ex);
		}
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
        {
            case R.id.menu_refresh:
				// Taps while a load is still running are ignored.
				if (statisticsTask == null || statisticsTask.status == BackgroundTask.Status.FINISHED)
                {
					statisticsTask = new StatisticsTask();
					statisticsTask.execute(new Void[0]);
				}
                break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Reloads for request code 111 whatever the resultCode, and unlike the refresh item does
		// not check whether a task is already running.
		if (requestCode == 111)
		{
			statisticsTask = new StatisticsTask();
			statisticsTask.execute(new Void[0]);
		}
	}
	
	/**
	 * onPreExecute shows the progress bar, doInBackground returns loadStatistics's result, and
	 * onPostExecute casts that object back and renders it.
	 */
	private final class StatisticsTask extends BackgroundTask
	{

		@Override
		protected final void onPreExecute()
		{
			// getView may be null or lack the bar; the exception is logged and the load still goes
			// ahead.
			try
			{
				((ProgressBar) getView().findViewById(R.id.progress)).setVisibility(View.VISIBLE);
			}
			catch (Exception ex)
            {
            	ErrorLogger.log(ex);
            }
		}

		@Override
		protected final Object doInBackground()
		{
			return loadStatistics();
		}

		@Override
		protected final void onCancelled()
		{

		}

		@Override
		protected final void onPostExecute(Object result)
		{
			// Null when loadStatistics caught an exception, which is handled below as a failure.
			ServiceResult<ForumStatistics> r = (ServiceResult<ForumStatistics>) result;

			// Once detached, getString and getActivity are unusable, so rendering stops and the
			// progress bar is left as it is.
			if (!isAdded())
	        	return;
			
			 if (r != null && r.success && r.data != null)
	         {
				 // Default-locale grouping, e.g. 12345 becomes "12,345" in an English locale.
				 DecimalFormat df = new DecimalFormat();
				 List<ForumStatisticItem> items = new ArrayList<ForumStatisticItem>();

				// Each of the six counts gets a row only when non-null, in this fixed order; a
				// zero count still shows as "0".
				if (r.data.totalThreads != null)
				{
					ForumStatisticItem item = new ForumStatisticItem();
					item.label = getString(R.string.total_threads);
					item.value = df.format(r.data.totalThreads);
					items.add(item);
				}
				
				if (r.data.totalPosts != null)
				{
					ForumStatisticItem item = new ForumStatisticItem();
					item.label = getString(R.string.total_posts);
					item.value = df.format(r.data.totalPosts);
					items.add(item);
				}

				if (r.data.totalMembers != null)
				{
					ForumStatisticItem item = new ForumStatisticItem();
					item.label = getString(R.string.total_members);
					item.value = df.format(r.data.totalMembers);
					items.add(item);
				}

				if (r.data.activeMembers != null)
				{
					ForumStatisticItem item = new ForumStatisticItem();
					item.label = getString(R.string.active_members);
					item.value = df.format(r.data.activeMembers);
					items.add(item);
				}

				if (r.data.totalOnline != null)
				{
					ForumStatisticItem item = new ForumStatisticItem();
					item.label = getString(R.string.total_online);
					item.value = df.format(r.data.totalOnline);
					items.add(item);
				}

				if (r.data.guestOnline != null)
				{
					ForumStatisticItem item = new ForumStatisticItem();
					item.label = getString(R.string.guest_online);
					item.value = df.format(r.data.guestOnline);
					items.add(item);
				}

				// A successful result whose six counts are all null still ends in the empty view.
				if (items.size() > 0)
				{
					StatisticsCard card = new StatisticsCard(appContext);
					card.items = items;

					// items is assigned first because initChildren iterates it to build the rows.
					card.init();
					// The first result installs the card. Later refreshes pass the new card to the
					// existing view through statisticsCard.replaceCard.
					if (statisticsCard.getCard() == null)
					{
						statisticsCard.setCard(card);
					} else
					{
						statisticsCard.replaceCard(card);
					}

					statisticsCard.setVisibility(View.VISIBLE);
					emptyView.setVisibility(View.GONE);
				} else
				{
					statisticsCard.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				}
	             
	         } else
	         {
	        	 // Failure path: the card is hidden and the server's message, if non-empty, is
	        	 // toasted.
	        	 statisticsCard.setVisibility(View.GONE);
				 emptyView.setVisibility(View.VISIBLE);

	             if (r != null && r.message != null && r.message.length() > 0)
	             {
	                 Toast.makeText(getActivity(), r.message, Toast.LENGTH_LONG).show();
	             }
	         }

	         try
	         {
	        	 if (getView()!=null)
	        	 {
			         ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
			         Animation fadeOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
			         // The bar is set to GONE in onAnimationEnd, so it disappears only after the
			         // fade completes.
			         fadeOutAnimation.setAnimationListener(new HideProgressListener(progressBar));
			         progressBar.startAnimation(fadeOutAnimation);
	        	 }
	         }
	         catch (Exception ex)
	         {
	        	 ErrorLogger.log(ex);
	         }
	         
		}


		/**
		 * Forum info is loaded only while forumModule.forumInfo is null. Any exception, including
		 * a null forumModule, is logged and yields null, which onPostExecute treats like an
		 * unsuccessful result.
		 */
		private ServiceResult<ForumStatistics> loadStatistics()
		{
			ServiceResult<ForumStatistics> result = null;
			
			try
			{
				if (forumModule.forumInfo == null)
				{
					appContext.forumManager.loadForumInfo(moduleId);
				}

		        result = appContext.forumManager.getStatistics(moduleId);

			} catch (Exception ex)
			{
				ErrorLogger.log(ex);
			}

            return result;
		}

	}
	
	/**
	 * Hides the given progress bar once the fade-out animation ends.
	 */
	final class HideProgressListener implements Animation.AnimationListener
    {
        private ProgressBar progressBar;

        public HideProgressListener(ProgressBar bar)
        {
            progressBar = bar;
        }

        @Override
        public final void onAnimationStart(Animation animation)
        {
        }

        @Override
        public final void onAnimationRepeat(Animation animation)
        {
        }

        @Override
        public final void onAnimationEnd(Animation animation)
        {
            progressBar.setVisibility(View.GONE);
        }
    }

	// Card listing one row per statistic
	public final class StatisticsCard extends CardWithList
	{
		public StatisticsCard(Context context)
		{
			super(context);
		}
		
		/**
		 * Filled by onPostExecute before init; one row is made per entry.
		 */
		List<ForumStatisticItem> items;
		
		/**
		 * Rebuilt from scratch on every initChildren call.
		 */
		private List<CardWithList.ListObject> rows;
		
		@Override
		protected final it.gmariotti.cardslib.library.internal.CardHeader initCardHeader()
		{
			StatisticsHeaderCard headerCard = new StatisticsHeaderCard(mContext);
			headerCard.mTitle = getString(R.string.statistics);
			return headerCard;
		}
	
		@Override
		protected final void initCard()
		{
			// The fragment's own emptyView covers the empty case, and this card is only built when
			// items is non-empty.
			setUseEmptyView(false);  
		}
	
		@Override
		protected final List<CardWithList.ListObject> initChildren()
		{
			//Init the list
			rows = new ArrayList<CardWithList.ListObject>();			

			for (ForumStatisticItem item : items)
			{
				StatisticsRow row = new StatisticsRow(this);
				row.label = item.label;
				row.value = item.value;
				// Every row uses the same grey icon; setupChildView tints it.
				row.iconRes = R.drawable.ic_view_list_grey600_18dp;
				rows.add(row);
			}

			return rows;
		}
		
		public final class StatisticsHeaderCard extends it.gmariotti.cardslib.library.internal.CardHeader
		{
			public String imageUrl;
			
			public StatisticsHeaderCard(Context context)
			{
                super(context, R.layout.forum_statistics_cardwithlist_header_info);
            }
		
		    @Override
		    public final void setupInnerViewElements(View view)
		    {
		        if (view == null)
		            return;
		        
		        // Header image loaded with Fresco
		        SimpleDraweeView icoView = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
		        if (icoView != null)
		        {
		        	// A null or empty imageUrl hides the icon view instead of loading an image.
		        	if (!TextUtils.isEmpty(imageUrl))
		        	{
		        		try
			        	{
					        // Passing the old controller lets Fresco reuse it; a failure to build
					        // the request is logged and the icon is left unchanged.
					        icoView.setController(Fresco.newDraweeControllerBuilder()
					                .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUrl)).build())
					                .setAutoPlayAnimations(false)
					                .setOldController(icoView.getController()).build());
			        	}
			        	catch (Exception ex)
			        	{
			        		ErrorLogger.log(ex);
			        	}
		        	}
		        	else
		        	{
		        		icoView.setVisibility(View.GONE);
		        	}
		        }
		        
		        TextView tView = (TextView) view.findViewById(R.id.card_header_title);
		        if (tView != null){
		            tView.setText(this.mTitle);
		            
		            // Title colour follows the same DARK check as the layouts.
		            if (appContext.configManager.config.PrimaryBgColor.equals("DARK"))
		            {
		            	tView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
		            }
		            else
		            {
		            	tView.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
		            }
		        }
		    }
		}
		
		@Override
		public final View setupChildView(CardWithList.ListObject cardRow, View view)
		{
			TextView labelView = (TextView) view.findViewById(R.id.row_label);
			TextView valueView = (TextView) view.findViewById(R.id.row_value);
			ImageView iconView = (ImageView) view.findViewById(R.id.icon);
			
			StatisticsRow row = (StatisticsRow) cardRow;
			labelView.setText(row.label);
			// Values over 20 characters show their first 19 plus "...", e.g. a 25-character value
			// shows as 22 characters; a value of exactly 20 shows whole. Clicking the row toasts
			// the full value.
			if (row.value.length() > 20)
			{
				valueView.setText(row.value.substring(0, 19) + "...");
			}
			else
			{
				valueView.setText(row.value);
			}
			
			iconView.setImageResource(row.iconRes);
			// Blue tint at alpha 200 of 255, applied to every row icon.
			iconView.setColorFilter(Color.argb(200, 60, 178, 239));
			
			return view;
		}
		
		@Override
		public final int getChildLayoutId()
		{

			// The result depends only on the configured colour; this initial value is overwritten
			// in both branches.
			int layout = R.layout.forum_statistics_cardwithlist_item_dark;
			if (appContext.configManager.config.PrimaryBgColor.equals("DARK"))
			{
				layout = R.layout.forum_statistics_cardwithlist_item_dark;
			}
			else
			{
				layout = R.layout.forum_statistics_cardwithlist_item_light;
			}
			
			return layout;
		}
		
		public final class StatisticsRow extends CardWithList.DefaultListObject
		{
			public String label;
			public String value;
			public int iconRes;

			public StatisticsRow(it.gmariotti.cardslib.library.internal.Card parentCard)
			{
				super(parentCard);
				// Each row's click toasts its untruncated value using the application context.
				setOnItemClickListener(new CardWithList.OnItemClickListener()
				{
					@Override
					public final void onItemClick(CardWithList.ListObject cardRow)
					{

						StatisticsRow row = (StatisticsRow) cardRow;
						Toast.makeText(appContext, row.value, Toast.LENGTH_LONG).show();
					}
				});
			}		
		}
	}
}
