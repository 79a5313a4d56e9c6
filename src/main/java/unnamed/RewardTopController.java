/*
 * Fills a five-slot top-ranking header inside rootView from the first five RankItem entries, and
 * opens a user card when a filled slot is tapped. All binding runs from the constructor:
 * bindTopUsers looks up the five slot layouts, registers this object as their click listener, then
 * writes each slot's name, tip and title text. A slot beyond the list's size gets an empty name
 * and the no-data tip, and its title view is left unchanged. onClick maps the tapped layout id to
 * a list index and starts UserCardActivity with a TopicInfo built from that entry.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.ui.UserCardActivity;

import java.util.List;

public class RewardTopController  implements View.OnClickListener{
	private RelativeLayout rewardTop1Layout; 	
	private RelativeLayout rewardTop2Layout;
	
	private RelativeLayout rewardTop3Layout;
	
	private RelativeLayout rewardTop4Layout;
	
	private RelativeLayout rewardTop5Layout;

	/**
	 * Must contain all five slot layouts and their child text views; if any slot lookup returns
	 * null, setting its listener throws NullPointerException.
	 */
	private View rootView;
	
	/**
	 * Kept by reference and read again on every click, so its size at tap time decides which slots
	 * respond.
	 */
	private List<RankItem> topUsers;
	/**
	 * onClick casts this to Activity to apply the transition, so it must be an Activity instance;
	 * a null context stops binding before any text is written.
	 */
	private Context context;
	public RewardTopController(Context context,View rootView,List<RankItem> topUsers){
		this.rootView = rootView;
		this.topUsers = topUsers;
		this.context = context;
		// Binding happens during construction, so rootView must already be inflated and topUsers
		// filled when the controller is created.
		bindTopUsers();
	}
	
	private void bindTopUsers(){
		rewardTop1Layout = (RelativeLayout) rootView.findViewById(R.id.lo_reward_top_1);
		
		rewardTop2Layout = (RelativeLayout) rootView.findViewById(R.id.lo_reward_top_2);
		
		rewardTop3Layout = (RelativeLayout) rootView.findViewById(R.id.lo_reward_top_3);
		
		rewardTop4Layout = (RelativeLayout) rootView.findViewById(R.id.lo_reward_top_4);
		
		rewardTop5Layout = (RelativeLayout) rootView.findViewById(R.id.lo_reward_top_5);
		
		
		// Listeners are registered before the null-context check in the loop, so they are attached
		// even when no text gets filled in.
		rewardTop1Layout.setOnClickListener(this);
		rewardTop2Layout.setOnClickListener(this);
		rewardTop3Layout.setOnClickListener(this);
		rewardTop4Layout.setOnClickListener(this);
		rewardTop5Layout.setOnClickListener(this);
		
		
		// One branch per index, where iteration i fills slot i+1 from topUsers.get(i). For
		// example, a three-entry list fills slots 1 to 3 and gives slots 4 and 5 the no-data tip.
		for(int i = 0 ; i < 5 ;++i){
			// Leaves the method before any slot text is written when no context was given.
			if(context==null) return;
			
			if(i == 0){
				RankItem oneUser = null;
				// A null or empty list leaves oneUser null, which gives an empty name and the
				// no-data tip below.
				if(null != topUsers && topUsers.size() > 0){
					oneUser = topUsers.get(0);
				}
				// The same layout is already held in rewardTop1Layout; the name, tip and title
				// views are searched within it.
				View view = rootView.findViewById(R.id.lo_reward_top_1);
				((TextView)view.findViewById(R.id.tv_reward_name_1)).setText( 
						oneUser!=null?oneUser.username:"");
				
				((TextView)view.findViewById(R.id.tv_reward_name_tip_1)).setText(oneUser == null? context.getResources().getString(R.string.rank_fans_tip_nodata):"");
				
				// Title text and colour are set only for a non-null sick value; otherwise the view
				// keeps whatever text and colour it had before.
				TextView keyTV = ((TextView)view.findViewById(R.id.tv_fans_key_1));
				if(null != oneUser
						&& oneUser.sick != null){
					keyTV.setText(oneUser.sick);
					// Any of the five top-rank titles is coloured _ff5959, and every other title
					// is coloured _999999.
					if(isTopRankTitle(oneUser.sick)){
						keyTV.setTextColor(context.getResources().getColor(R.color._ff5959));
					} else {
						keyTV.setTextColor(context.getResources().getColor(R.color._999999));
					}
				}
			}
			
			if(i == 1){
				RankItem twoUser = null;
				if( null != topUsers && topUsers.size() > 1){
					twoUser = topUsers.get(1);
				}
				// Same steps as slot 1, using index 1 and the _2 view ids; a list of one entry
				// leaves this slot empty.
				View view = rootView.findViewById(R.id.lo_reward_top_2);
				((TextView)view.findViewById(R.id.tv_reward_name_2)).setText(
						twoUser!=null?twoUser.username:"");
				
				((TextView)view.findViewById(R.id.tv_reward_name_tip_2)).setText(twoUser == null? context.getResources().getString(R.string.rank_fans_tip_nodata):"");
				
				TextView keyTV = (TextView)view.findViewById(R.id.tv_fans_key_2);
				if(twoUser!= null && twoUser.sick!=null){
					keyTV.setText(twoUser.sick);
					if(isTopRankTitle(twoUser.sick)){
						keyTV.setTextColor(context.getResources().getColor(R.color._ff5959));
					} else {
						keyTV.setTextColor(context.getResources().getColor(R.color._999999));
					}
				}
			}
			
			if(i == 2){
				RankItem threeUser = null;
				if( null != topUsers && topUsers.size() > 2){
					threeUser = topUsers.get(2);
				}
				// Same steps using index 2 and the _3 view ids.
				View view = rootView.findViewById(R.id.lo_reward_top_3);
				((TextView)view.findViewById(R.id.tv_reward_name_3)).setText(
						threeUser != null?threeUser.username:"");
				
				((TextView)view.findViewById(R.id.tv_reward_name_tip_3)).setText(threeUser == null? context.getResources().getString(R.string.rank_fans_tip_nodata):"");
				
				TextView keyTV = ((TextView)view.findViewById(R.id.tv_fans_key_3));
				if(threeUser != null 
						&& threeUser.sick!= null){
					keyTV.setText(threeUser.sick);
					if(isTopRankTitle(threeUser.sick)){
						keyTV.setTextColor(context.getResources().getColor(R.color._ff5959));
					} else {
						keyTV.setTextColor(context.getResources().getColor(R.color._999999));
					}
					
				}
			}
			
			
			if(i == 3){
				RankItem fourUser = null;
				if( null != topUsers && topUsers.size() > 3){
					fourUser = topUsers.get(3);
				}
				// Same steps using index 3 and the _4 view ids.
				View view = rootView.findViewById(R.id.lo_reward_top_4);
				((TextView)view.findViewById(R.id.tv_reward_name_4)).setText(
						fourUser!=null?fourUser.username:"");
				
				((TextView)view.findViewById(R.id.tv_reward_name_tip_4)).setText(fourUser == null? context.getResources().getString(R.string.rank_fans_tip_nodata):"");
				
				TextView keyTV = ((TextView)view.findViewById(R.id.tv_fans_key_4));
				
				if(fourUser != null
						&& fourUser.sick != null){
					keyTV.setText(fourUser.sick);
					if(isTopRankTitle(fourUser.sick)){
						keyTV.setTextColor(context.getResources().getColor(R.color._ff5959));
					} else {
						keyTV.setTextColor(context.getResources().getColor(R.color._999999));
					}
					
				}
			}
			
			
			if(i == 4){
				RankItem fiveUser = null;
				// The fifth slot needs at least five entries; entries past index 4 are never
				// shown.
				if( null != topUsers && topUsers.size() > 4){
					fiveUser = topUsers.get(4);
				}
				View view = rootView.findViewById(R.id.lo_reward_top_5);
				((TextView)view.findViewById(R.id.tv_reward_name_5)).setText(
						fiveUser!=null?fiveUser.username:"");
				
				((TextView)view.findViewById(R.id.tv_reward_name_tip_5)).setText(fiveUser == null? context.getResources().getString(R.string.rank_fans_tip_nodata):"");
				
				TextView keyTV = ((TextView)view.findViewById(R.id.tv_fans_key_5));
				if(fiveUser != null
						&& fiveUser.sick != null){
					keyTV.setText(fiveUser.sick);
					if(isTopRankTitle(fiveUser.sick)){
						keyTV.setTextColor(context.getResources().getColor(R.color._ff5959));
					} else {
						keyTV.setTextColor(context.getResources().getColor(R.color._999999));
					}
				}
			}
		}
	}
	
	
	/**
	 * Trims the title and compares it with each of the five relate_rank_top strings in turn,
	 * returning true on the first exact match. Surrounding whitespace is ignored, but case and
	 * inner spacing must match. Callers check sick for null first, because a null title would
	 * throw on trim.
	 */
	private boolean isTopRankTitle(String rankTitle){
		// Without a context the resource strings cannot be read, so no title counts as top-ranked.
		if(context==null) return false;
		if(rankTitle.trim().toString().equals(context.getResources().getString(R.string.relate_rank_top1)) ){
			return true;
		}
		
		if(rankTitle.trim().toString().equals(context.getResources().getString(R.string.relate_rank_top2)) ){
			return true;
		}
		
		if(rankTitle.trim().toString().equals(context.getResources().getString(R.string.relate_rank_top3))){
			return true;
		}
		
		if(rankTitle.trim().toString().equals(context.getResources().getString(R.string.relate_rank_top4)) ){
			return true;
		}
		
		if(rankTitle.trim().toString().equals(context.getResources().getString(R.string.relate_rank_top5))){
			return true;
		}
		
		
		return false;
	}

	@Override
	public void onClick(View v) {
		// Each case needs the list to reach the tapped slot; for example, slot 3 needs a size of
		// at least 3 and opens topUsers.get(2). With a shorter list the tap does nothing.
		switch (v.getId()) {
		case R.id.lo_reward_top_1:
			if(null != topUsers &&  topUsers.size() >=1) {
				Intent intent = new Intent(context, UserCardActivity.class);
				RankItem user = topUsers.get(0);
				// Only image, level, ggid and name are copied into a fresh TopicInfo, which goes
				// under the "Topic" extra as a Serializable or Parcelable value.
				TopicInfo topic = new TopicInfo();
				topic.userImage = user.userImage;
				topic.userLevel = user.userLevel;
				topic.ggid = user.ggid;
				topic.userName = user.username;
				intent.putExtra("Topic",
						topic);

				// overridePendingTransition must come right after startActivity to set this
				// launch's animations; it throws ClassCastException if context is not an Activity.
				context.startActivity(intent);
				((Activity)context).overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
			} else {
				return;
			}
			break;

		case R.id.lo_reward_top_2:
			if(null != topUsers &&  topUsers.size() >=2) {
				Intent intent = new Intent(context, UserCardActivity.class);
				RankItem user = topUsers.get(1);
				TopicInfo topic = new TopicInfo();
				topic.userImage = user.userImage;
				topic.userLevel = user.userLevel;
				topic.ggid = user.ggid;
				topic.userName = user.username;
				intent.putExtra("Topic",
						topic);

				context.startActivity(intent);
				((Activity)context).overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
			} else {
				return;
			}
			break;
		case R.id.lo_reward_top_3:
			if(null != topUsers &&  topUsers.size() >=3) {
				Intent intent = new Intent(context, UserCardActivity.class);
				RankItem user = topUsers.get(2);
				TopicInfo topic = new TopicInfo();
				topic.userImage = user.userImage;
				topic.userLevel = user.userLevel;
				topic.ggid = user.ggid;
				topic.userName = user.username;
				intent.putExtra("Topic",
						topic);

				context.startActivity(intent);
				((Activity)context).overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
			} else {
				return;
			}
			break;
		case R.id.lo_reward_top_4:
			if(null != topUsers &&  topUsers.size() >=4) {
				Intent intent = new Intent(context, UserCardActivity.class);
				RankItem user = topUsers.get(3);
				TopicInfo topic = new TopicInfo();
				topic.userImage = user.userImage;
				topic.userLevel = user.userLevel;
				topic.ggid = user.ggid;
				topic.userName = user.username;
				intent.putExtra("Topic",
						topic);

				context.startActivity(intent);
				((Activity)context).overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
			} else {
				return;
			}
			
			break;
		case R.id.lo_reward_top_5:
			if(null != topUsers &&  topUsers.size() >=5) {
				Intent intent = new Intent(context, UserCardActivity.class);
				RankItem user = topUsers.get(4);
				TopicInfo topic = new TopicInfo();
				topic.userImage = user.userImage;
				topic.userLevel = user.userLevel;
				topic.ggid = user.ggid;
				topic.userName = user.username;
				intent.putExtra("Topic",
						topic);

				context.startActivity(intent);
				((Activity)context).overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
				
			} else {
				return;
			}
			
			break;
		// Clicks on any other view are ignored.
		default:
			break;
		}
	}

	
	
}
