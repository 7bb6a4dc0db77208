/*
 * Lists the ringtones held in RingtoneCache in a RecyclerView with one native-ad row appended,
 * plays one entry at a time, and sets a chosen entry as a ringtone. Playback state is shared
 * across rows through mediaPlayer, playingPosition, currentHolder and the static progressTimer.
 * stopPlayback and releasePlayer tear that state down on row switches, completion, errors, pause
 * and destroy. Setting a ringtone goes through RingtoneDialog and RingtoneSetter, then opens
 * RecommendedActivity with a success title and finishes this screen. A ShufflePanel bound to a
 * button is stopped on stop and on any shuffle action.
 */
package com.ixvoro.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixvoro.model.Ringtone;
import com.ixvoro.russia.R;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.Prefs;
import unnamed.BaseDialog;
import unnamed.IntentUtil;
import unnamed.NativeAdPresenter;
import unnamed.RingtoneCache;
import unnamed.RingtoneDialog;
import unnamed.RingtoneSetter;
import unnamed.ShufflePanel;

public class RingtonesActivity extends BaseActivity implements ShufflePanel.Callback {
	private RecyclerView recyclerView;
	LinearLayoutManager layoutManager;
	private RingtonesAdapter adapter;
	NativeAdPresenter adPresenter;
	ProgressBar progressBar;
	private ArrayList ringtones;
	private MediaPlayer mediaPlayer;
	private static Timer progressTimer;
	private int playingPosition = -1;
	private RingtoneViewHolder currentHolder;
	private ShufflePanel shufflePanel;
	
	/**
	 * From KitKat on, reflection looks up the framework's SubtitleController classes by name,
	 * builds a controller with this context, gives it a Handler on the calling thread, and
	 * attaches it with setSubtitleAnchor. Any exception along the way, such as a missing class or
	 * method, is swallowed. The player is returned whether or not these steps succeed.
	 */
	private MediaPlayer createMediaPlayer() {
		MediaPlayer result = new MediaPlayer();
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			try {
				Class<?> mediaTimeProviderClass = Class.forName("android.media.MediaTimeProvider");
				Class<?> subtitleControllerClass = Class.forName("android.media.SubtitleController");
				Class<?> subtitleControllerAnchorClass = Class.forName("android.media.SubtitleController$Anchor");
				Class<?> subtitleControllerListenerClass = Class.forName("android.media.SubtitleController$Listener");

				Constructor constructor = subtitleControllerClass.getConstructor(new Class[]{Context.class, mediaTimeProviderClass, subtitleControllerListenerClass});

				Object subtitleInstance = constructor.newInstance(this, null, null);

				Field f = subtitleControllerClass.getDeclaredField("mHandler");

				// Accessibility is reset in finally even when the set fails; a failed set returns
				// the player without an anchor.
				f.setAccessible(true);
				try {
					f.set(subtitleInstance, new Handler());
				}
				catch (IllegalAccessException e) {return result;}
				finally {
					f.setAccessible(false);
				}

				Method setSubtitleAnchor = result.getClass().getMethod("setSubtitleAnchor", subtitleControllerClass, subtitleControllerAnchorClass);
				
				setSubtitleAnchor.invoke(result, subtitleInstance, null);
			} catch (Exception e) {}
		}

		return result;
	}
	
	protected final class RingtoneViewHolder extends RecyclerView.ViewHolder {
		ImageButton playButton;
		TextView nameText, sizeText;
		Button setButton;
		ProgressBar progressBar;

		public RingtoneViewHolder(View view) {
			super(view);
			playButton = (ImageButton)view.findViewById(R.id.ib_ringtones_play);
			nameText = (TextView)view.findViewById(R.id.tv_ringtones_name);
			sizeText = (TextView)view.findViewById(R.id.tv_ringtones_filesize);
			setButton = (Button)view.findViewById(R.id.btn_ringtones_set);
			progressBar = (ProgressBar)view.findViewById(R.id.pb_ringtones_play);
		}
	}
	
	protected final class AdViewHolder extends RecyclerView.ViewHolder {

		public AdViewHolder(View view) {
			super(view);
		}
	}
	
	/**
	 * Keeps its own list, separate from the activity's field. Each row's type is the Ringtone's
	 * duration: 0 selects a ringtone row and 1 the ad row. buttonsLocked disables the play and set
	 * buttons on every row while a dialog is open.
	 */
	private class RingtonesAdapter extends RecyclerView.Adapter {
		private ArrayList ringtones;
		private Context context;
		private boolean buttonsLocked = false;
		
		public RingtonesAdapter(Context context) {
			this.ringtones = new ArrayList();
			this.context = context;
		}
		
		/**
		 * The ad slot is a Ringtone with duration 1, added only when entries exist. Three
		 * ringtones give four rows with the ad at position 3; an empty list gets no ad.
		 */
		public void addAdSlot() {
			if(!ringtones.isEmpty()) {
				Ringtone ad = new Ringtone();
				ad.duration = 1;
				ringtones.add(ad);
			}
		}
		
		public void addRingtones(ArrayList ringtones) {
			this.ringtones.addAll(ringtones);
			addAdSlot();
			this.notifyDataSetChanged();
		}
		
		/**
		 * notifyDataSetChanged rebinds every row, so bindRingtone applies the new lock state.
		 */
		private void lockButtons() {
			buttonsLocked = true;
			this.notifyDataSetChanged();
		}
		
		private void unlockButtons() {
			buttonsLocked = false;
			this.notifyDataSetChanged();
		}
		
		//used to diff between different kinds of items
		@Override
		public int getItemViewType(int position) {
			// Only types 0 and 1 have layouts in onCreateViewHolder.
			return ((Ringtone)ringtones.get(position)).duration;
		}

		//binds the data to your items
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			if (holder != null) {
				if (holder instanceof RingtoneViewHolder) {
					bindRingtone((RingtoneViewHolder)holder, position);
				} else if (holder instanceof AdViewHolder) {
				}
			}
		}

		//the viewType is a parameter so you can use different layouts depending on the data in your inflater.
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			RecyclerView.ViewHolder viewHolder = null;
			if (viewType == 0) {
				View view = inflater.inflate(R.layout.item_ringtone_list, parent, false);
				viewHolder = new RingtoneViewHolder(view);
			} else if (viewType == 1) {
				View view = inflater.inflate(R.layout.view_ring_tones, parent, false);
				viewHolder = new AdViewHolder(view);
				View adContainer = view.findViewById(R.id.facebook_native_ad_container);
				// The ad is loaded when the holder is created, so adPresenter must exist first;
				// onCreate sets it before loadRingtones.
				adPresenter.loadAdInto(adContainer);
			}
			return viewHolder;
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public int getItemCount() {
			return (ringtones == null) ? 0 : ringtones.size();
		}
		
		/**
		 * A rating screen is started first when the market can be opened and the user has not
		 * rated. Then RecommendedActivity is started with the "title" and "buttonName" extras its
		 * onCreate reads, and this screen finishes.
		 */
		private void showResultAndFinish() {
            RingtonesActivity instance = RingtonesActivity.this;
            if(IntentUtil.canOpenMarket(instance)) {
                if(!Prefs.hasRated(instance)) {
                    BaseActivity.startActivityAnimated(instance, new Intent(
                            instance, RateActivity.class));
                }
            }
            Intent intent = new Intent(instance,
            		RecommendedActivity.class);
            intent.putExtra("title", getString(R.string.set_ringtone_success));
            intent.putExtra("buttonName", getString(R.string.more_ringtone));
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.pushout, R.anim.pushin);
		}

		/**
		 * Each bind replaces both listeners with ones that capture this position and holder.
		 */
		private void bindRingtone(final RingtoneViewHolder holder, final int position) {
			if(buttonsLocked) {
				holder.playButton.setEnabled(false);
				holder.setButton.setEnabled(false);
			} else {
				holder.playButton.setEnabled(true);
				holder.setButton.setEnabled(true);
			}

			Ringtone item = (Ringtone)ringtones.get(position);
			holder.nameText.setText(item.artist);
			holder.sizeText.setText(item.album);
			final ProgressBar progressBar = holder.progressBar;
			
			holder.playButton.setOnClickListener(new View.OnClickListener() {
				// On success the position and holder are recorded for later toggles and for
				// stopPlayback to reset; a missing file or failed prepare releases the new player
				// at once.
				private void startPlayback() {
					mediaPlayer = createMediaPlayer();
					mediaPlayer.setLooping(false);
					String path = ((Ringtone)ringtones.get(position)).path;
					File file = new File(path);
					if (file.exists() && playFile(path)) {
						playingPosition = position;
						holder.playButton.setImageResource(R.drawable.img_ringtones_stop);
						currentHolder = holder;
					} else {
						releasePlayer();
					}
				}

				/** False when the file cannot be opened or prepared; nothing is played then. */
				private boolean playFile(String path) {
					// prepare runs synchronously, so it blocks the thread handling the tap until
					// the file is ready.
					mediaPlayer.reset();
					try {
						mediaPlayer.setDataSource(path);
						mediaPlayer.prepare();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
						return false;
					} catch (IllegalStateException e) {
						e.printStackTrace();
						return false;
					} catch (IOException e) {
						e.printStackTrace();
						return false;
					}
					// The bar's maximum is the duration in milliseconds, and ticks start at once
					// and repeat every 200 ms. For example, a 30000 ms tone gets about 150
					// progress updates.
					progressBar.setMax(mediaPlayer.getDuration());
					progressTimer = new Timer();
					// The timer runs on its own thread, so the player is read on the main thread,
					// where it is also released.
					TimerTask task = new TimerTask() {
						@Override
						public void run() {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if(mediaPlayer != null) {
										progressBar.setProgress(mediaPlayer.getCurrentPosition());
									}
								}
							});
						}
					};
					progressTimer.schedule(task, 0, 200);
					mediaPlayer.start();
					mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							stopPlayback();
						}
					});
					// stopPlayback may run more than once for one player; releasePlayer tolerates
					// this because it checks for null and clears its fields.
					mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
						@Override
						public boolean onError(MediaPlayer mp, int what, int extra) {
							stopPlayback();
							return false;
						}
					});
					return true;
				}
				
				@Override
				public void onClick(View v) {
					// On the row already chosen, a tap pauses a playing player, creates one if
					// none exists, or resumes a paused one. On any other row it first stops the
					// previous playback, resetting that row's icon and progress, then starts this
					// one.
					if(playingPosition == position) {
						if(mediaPlayer != null && mediaPlayer.isPlaying()) {
							mediaPlayer.pause();
							holder.playButton.setImageResource(R.drawable.img_ringtones_play);
						} else {
							if(mediaPlayer == null) {
								startPlayback();
							} else {
								mediaPlayer.start();
								holder.playButton.setImageResource(R.drawable.img_ringtones_stop);
							}
						}
					} else {
						stopPlayback();
						startPlayback();
					}
				}
			});
			
			holder.setButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Locking before the dialog opens keeps other rows from starting playback or a
					// second dialog meanwhile.
					lockButtons();
					RingtoneDialog dialog = new RingtoneDialog(RingtonesActivity.this);
					dialog.setOnButtonClickListener(new BaseDialog.OnButtonClickListener() {
						@Override
						public void onButtonClick(BaseDialog dialog, int which, String data) {
							// The positive button is the confirming choice. Any result,
							// and any dismissal, unlocks the buttons again.
							if(which == DialogInterface.BUTTON_POSITIVE) {
								// The entry's path, its artist field as the name, and the option
								// picked in the dialog are passed on, then the screen is left.
								RingtoneSetter.setRingtone(getApplicationContext(),
										((Ringtone)ringtones.get(position)).path,
										((Ringtone)ringtones.get(position)).artist,
										((RingtoneDialog)dialog).option);
								showResultAndFinish();
							}
							unlockButtons();
						}
					});
					dialog.show(RingtonesActivity.this, new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialogInterface) {
							unlockButtons();
						}
					});
				}
			});
		}
	}
	
	/**
	 * Does nothing while the cache is null. The title shows the count before the ad row is added,
	 * e.g. "3" for three entries shown in four rows.
	 */
	private void loadRingtones() {
		if(RingtoneCache.items != null) {
			ringtones = RingtoneCache.items;
			
			setLeftTitle(String.valueOf(ringtones.size()));
			adapter.addRingtones(ringtones);
		}
	}
	
	/**
	 * The timer is cancelled first so no further tick reaches the player. Stop is called only
	 * while playing, then the player is released and cleared so a later tap creates a new one.
	 */
	private void releasePlayer() {
		if(progressTimer != null) {
			progressTimer.cancel();
			progressTimer = null;
		}
		
        if (mediaPlayer != null) {
        	if(mediaPlayer.isPlaying()) {
        		mediaPlayer.stop();
        	}
        	mediaPlayer.release();
            mediaPlayer = null;
        }
	}
	
	/**
	 * Also resets the last started row's icon to play and its progress to zero; currentHolder
	 * itself is kept.
	 */
	private void stopPlayback() {
		releasePlayer();
		if(currentHolder != null) {
			currentHolder.playButton.setImageResource(R.drawable.img_ringtones_play);
			currentHolder.progressBar.setProgress(0);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ring_tones);
		setLeftTitleRes(R.string.ringtones_title);
		
		recyclerView = (RecyclerView)findViewById(R.id.rv_ringtones_list);
		layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(layoutManager);
		
		adapter = new RingtonesAdapter(this);
		recyclerView.setAdapter(adapter);
		adPresenter = new NativeAdPresenter(this);
		loadRingtones();
		
		// The panel is created once and bound to the shuffle button.
		if(shufflePanel == null) {
			shufflePanel = new ShufflePanel(this, this);
		}
		
		shufflePanel.bindButton((ImageButton)findViewById(R.id.ib_shuffle));
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if(shufflePanel.isShuffling()) {
			shufflePanel.stopShuffle();
		}
	}
	
	@Override
	protected void onDestroy() {
		if(adPresenter != null) {
			adPresenter.releaseAd();
		}
		releasePlayer();
		progressBar = null;
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		// Pausing stops and releases playback, so nothing keeps playing once the screen leaves the
		// foreground.
		stopPlayback();
		progressBar = null;
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onShuffleAction(int action) {
		// Every shuffle action stops the shuffle, whatever its value.
		if(shufflePanel != null) {
			shufflePanel.stopShuffle();
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back first closes an open shuffle menu and leaves the screen only when none is shown.
		if(shufflePanel.isMenuShown()) {
			shufflePanel.hideMenu();
		} else {
			super.onBackPressed();
		}
	}
}
