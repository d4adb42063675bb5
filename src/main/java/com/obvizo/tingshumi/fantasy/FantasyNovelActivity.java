/*
 * Main screen of an audiobook player that builds its whole interface in code inside one root
 * RelativeLayout and finds views again by fixed integer ids: 2017 is the top bar, 2018 the player
 * bar, 2022 and 2023 the online and offline panels with show areas 2024 and 2025, and 2035 a
 * full-screen child container. Lists pushed into a show area get ids from listCount, and the back
 * key pops them. Network loads run on worker threads and hand results to Handlers created on the
 * UI thread. Playback goes through the bound PlayerService in the static pService: setPlayParams
 * stores url, flag and startPoint, and performPlay passes them on. Lists page 30 items at a time,
 * with one set of counters for the browsed list and another for the playing list.
 */
package com.obvizo.tingshumi.fantasy;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.NotificationType;
import com.umeng.fb.UMFeedbackService;
import com.umeng.update.UmengDownloadListener;
import com.umeng.update.UmengUpdateAgent;
import com.obvizo.tingshumi.fantasy.adapter.GridViewAdapter;
import com.obvizo.tingshumi.fantasy.adapter.HistoryAdapter;
import com.obvizo.tingshumi.fantasy.adapter.HomeListAdapter;
import com.obvizo.tingshumi.fantasy.adapter.LocalListAdapter;
import com.obvizo.tingshumi.fantasy.conf.AppConf;
import com.obvizo.tingshumi.fantasy.dodinglist.DoPushLoaf;
import com.obvizo.tingshumi.fantasy.dodinglist.PushLoadService;
import com.obvizo.tingshumi.fantasy.handle.TeleListener;
import com.obvizo.tingshumi.fantasy.imageload.AsynImageLoader;
import com.obvizo.tingshumi.fantasy.json.ItemOperate;
import com.obvizo.tingshumi.fantasy.model.Node;
import com.obvizo.tingshumi.fantasy.receiver.RestartDownServiceReceiver;
import com.obvizo.tingshumi.fantasy.receiver.TimeReceiver;
import com.obvizo.tingshumi.fantasy.service.CallInBroadcastReceiver;
import com.obvizo.tingshumi.fantasy.service.DownBroadcastReceiver;
import com.obvizo.tingshumi.fantasy.service.IDownService;
import com.obvizo.tingshumi.fantasy.service.PlayerService;
import com.obvizo.tingshumi.fantasy.service.PlayerServiceReceiver;
import com.obvizo.tingshumi.fantasy.service.PushService;
import com.obvizo.tingshumi.fantasy.utils.Dao;
import com.obvizo.tingshumi.fantasy.utils.MyCountTimer;
import com.obvizo.tingshumi.fantasy.utils.NextItem;
import com.obvizo.tingshumi.fantasy.view.ForceUpdate;

import java.io.File;
import java.io.FilenameFilter;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FantasyNovelActivity extends BaseActivity
{
	/**
	 * Implicit action used to bind the download service. The bind happens in createMainFrameView,
	 * again in every onResume and on childHandler message 2; the binder arrives in sConnect and is
	 * kept in downService.
	 */
	private static final String SERVICE_ACTION="com.obvizo.tingshumi.fantasy.service.download_service";
	/**
	 * Static, so other classes can reach the download service. Set in sConnect.onServiceConnected
	 * and cleared in onDestroy after Stop().
	 */
	public static IDownService downService;
	/**
	 * Id for the newest view pushed by addChildList. addChildList raises it before assigning it:
	 * below 300 it jumps to 300, otherwise it adds one. From the initial 300 the first pushed view
	 * therefore gets 301, while after onKeyDown sets 299 the next push gets 300. The back key and
	 * onlineMenuChange lower it again as views are removed.
	 */
	private int listCount=300;
	/**
	 * Adapter of the history list built by getHistoryView; handlerHistory refills it with the 20
	 * most recent entries.
	 */
	private HistoryAdapter ha = null;
	/**
	 * clickFlag is 1 while the play button shows the pause icon (playback requested) and 0 while
	 * it shows the play icon; performClick reads it to decide between starting and pausing. flag
	 * is the source kind passed to Play: 0 for a network URL, 1 for a local file path, as stored
	 * by setPlayParams.
	 */
	private int clickFlag = 0, flag;
	/**
	 * Position handed to PlayerService.playUrl when playback starts; setPlayParams sets it, for
	 * example to a saved history position.
	 */
	private int startPoint;
	private SeekBar sBar = null;
	private boolean playflag = false;
	private Button pButton, nButton, playOrWaitButton;
	private TextView currentText, durationText, currentName;
	/**
	 * Written by worker threads (judgeNode via getItemByCode, doSearch via getItemBySearch) and
	 * read afterwards by their UI-thread handlers. getListFromServer resets it to an empty list.
	 */
	private List<Node> nodeList = null;
	/**
	 * currentShowingNode is the parent of the list being browsed and drives the count/start/end
	 * paging. currentNode is the last clicked item, cached so its position can be saved to history
	 * on exit or on play/pause. currentPlayingNode is the parent or local-file node of what is
	 * playing; its code "local" selects the offline panel in currentListAction, and it drives the
	 * showCount paging.
	 */
	private Node currentShowingNode = new Node(),currentNode,currentPlayingNode;
	/**
	 * count, start and end are the page index and [start, end) item range of the browsed list;
	 * showCount, showStart and showEnd are the same for the playing list. Both use 30 items per
	 * page. currentItemCount is the total number of items under the shown parent.
	 */
	private int count, start, end,showCount,showStart,showEnd,currentItemCount;
	/**
	 * childAdapter serves leaf lists built with an id other than -1 (browsing); childAdapter2
	 * serves the current-playing list that currentListAction builds with id -1. Page turning
	 * updates whichever of the two matches the mode.
	 */
	private HomeListAdapter childAdapter,childAdapter2;
	private NotificationManager nm;
	private RelativeLayout root, newroot,rootPlayerLayout;
	private String currencyNum;
	public static String fileLocation = "";
	/**
	 * Source being played: a network URL when flag is 0, a file path when flag is 1. Empty means
	 * nothing has been chosen yet, which makes playAndPauseAction and the current-list button fall
	 * back to the newest history entry. fileListView and the leaf list also scroll to the row
	 * matching it.
	 */
	public static String url = "";
	private Context context;
	private ProgressDialog progressDialog;
	private Handler cHandler;
	private RestartDownServiceReceiver reDown;
	/**
	 * True while the online panel shows a list reached from the playing item or from history. In
	 * that mode the back key reloads the parent of backConnString instead of popping one pushed
	 * view.
	 */
	private boolean backConnMode;
	/**
	 * Cleared only by handler message 0 (sent by ForceUpdate or by cancelling the update dialog).
	 * Every playback entry point requires this flag or isWapsNoAd() to be true; otherwise it shows
	 * the out-of-date toast.
	 */
	public static boolean Versionflag=true;
	/**
	 * Node code whose parent is loaded on the next back press in backConnMode. currentListAction
	 * seeds it with the playing node's code, and each back press replaces it with getParentCode of
	 * itself.
	 */
	private String backConnString="";
	private LocalListAdapter localListAdapter;
	private DownBroadcastReceiver downBroadcastReceiver = null;
	private CallInBroadcastReceiver callInBroadcastReceiver = null;
	private TeleListener teleListener = null;
	private TimeReceiver timeReceiver = null;
	private PlayerServiceReceiver playerReceiver = null;
	private static final String PHONESTATE = "android.intent.action.PHONE_STATE";
	private static final String DOWNRECEIVER = "com.obvizo.tingshumi.fantasy.DOWNRECEIVER";
	public static MyCountTimer myCountTimer;
	/**
	 * Successor logic for continuous play, rebuilt every time playback starts from a list, with
	 * the list, the absolute index and childHandler for its updates.
	 */
	public static NextItem nItem;
	/**
	 * Static so that receivers and other screens can reach the player; sc sets it on connect and
	 * clears it on disconnect.
	 */
	public static PlayerService pService = null;
	/**
	 * Filled in onCreate from the default display before any layout is built.
	 */
	public static DisplayMetrics dm;
	private TextView topTitle;
	private int date;
	/**
	 * Push items fetched by getDoPushList. When dolist is non-empty, getHomeList inserts an extra
	 * first row (code "09"), and tapping it starts PushLoadService with the entry held in dpl.
	 */
	private List<DoPushLoaf> dolist;
	private DoPushLoaf dpl;

	/**
	 * Connection for the download service. Only onServiceConnected acts: it wraps the raw binder
	 * into the IDownService AIDL proxy stored in downService.
	 */
	private ServiceConnection sConnect = new ServiceConnection()
	{

		public void onServiceDisconnected(ComponentName name)
		{
			Log.i("ServiceConnection", "onServiceDisconnected() called");
		}

		public void onServiceConnected(ComponentName name, IBinder service)
		{
			Log.i("ServiceConnection", "onServiceConnected() called");
			System.out.println("sss");
			downService = IDownService.Stub.asInterface(service);
		}
	};


	/**
	 * Message 0 refreshes the history adapter with the 20 newest entries. It requires
	 * getHistoryView to have created ha first.
	 */
	private Handler handlerHistory = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{

			switch (msg.what)
			{
			case 0:

				ha.setList(getHistoryData(20));
				ha.notifyDataSetChanged();

			}
		}
	};

	/**
	 * Shared with ForceUpdate, AsynImageLoader, HomeListAdapter and the update dialog; its one
	 * case, message 0, turns off playback by clearing Versionflag.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 0:
					Versionflag=false;
					break;
			}
		}
	};


	/**
	 * Player events from TeleListener, TimeReceiver, PlayerServiceReceiver and this class. 0
	 * toggles play and pause; 1 toggles and then shows the sleep dialog; 2 reports a player I/O
	 * error; 3 puts msg.obj into the title; 4 plays the Node in msg.obj. Exceptions are printed
	 * and dropped so that one bad message cannot crash the UI thread.
	 */
	private Handler playerHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			try
			{
				switch (msg.what)
				{
					case 0:
						Log.v("doding", "playerHandler");
						playAndPauseAction();
						break;
					case 1:
						playAndPauseAction();
						sleepToZeroDialog(FantasyNovelActivity.this);
						break;
					case 2:
						netErrorDialog(getString(R.string.ts_error_mediaplayer_ioexception)+getString(R.string.conn_time_out));
						break;
					case 3:
						currentName.setText("" + msg.obj.toString());
						break;
					case 4:
						Node megNode = (Node) msg.obj;
						// A node with a non-empty path is marked "local" and any other is marked
						// "net"; currentListAction later relies on "local" to pick the offline
						// panel over the online one.
						if (megNode.getPath() != null&& !megNode.getPath().equals(""))
						{
							megNode.setCode("local");
						}
						else
						{
							megNode.setCode("net");
						}
						currentPlayingNode =megNode;
						
						currentName.setText("" + megNode.getName());

						// playType 0 makes playHistoryNode start playback at once rather than only
						// preparing the list.
						playHistoryNode(megNode,0);

						break;
				}
			}
			catch (Exception e)
			{
			e.printStackTrace();
			}
		}
	};


	/**
	 * coreList backs the current-playing list, which downloadpage and NextItem work over;
	 * corepageList is the page shown while browsing, which downloadpage uses when no current list
	 * is open.
	 */
	private List<Node> coreList=new ArrayList<Node>();
	private List<Node> corepageList=new ArrayList<Node>();

	/**
	 * Download and playlist events from DownBroadcastReceiver, RestartDownServiceReceiver,
	 * NextItem and currentListAction. 0 sets a new title and refreshes both leaf adapters; 1 sets
	 * the title and refreshes the file list; 2 rebinds the download service; 3 shows the stopped
	 * state; 5 only refreshes the leaf adapters. Cases 0, 1, 2, 5 and unknown codes return early.
	 */
	private Handler childHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			try
			{
				switch (msg.what)
				{
					case 0:
						currentName.setText(msg.obj.toString());
						if (childAdapter != null)
						{
							childAdapter.notifyDataSetChanged();
						}
						if (childAdapter2 != null)
						{
							childAdapter2.notifyDataSetChanged();
						}
						return;
					case 1:
						currentName.setText(msg.obj.toString());
						// localListAdapter exists only after an offline file list has been built
						// by fileSystemList.
						localListAdapter.notifyDataSetChanged();
						return;
					case 2:
						// Rebinding through the same connection replaces downService once the
						// service is up again.
						Intent intent = new Intent(SERVICE_ACTION);
						bindService(intent, sConnect, Context.BIND_AUTO_CREATE);
						return;
					case 3:
						// Same visual reset as PlayOrWaitButtonPause: play icon, clickFlag 0, and
						// "停止" shown in place of the elapsed time.
						playOrWaitButton.setBackgroundResource(R.drawable.play);
						clickFlag = 0;
						currentText.setText("停止");
						break;
					case 4:
						break;
					case 5:
						if (childAdapter != null)
						{
							childAdapter.notifyDataSetChanged();
						}
						if (childAdapter2 != null)
						{
							childAdapter2.notifyDataSetChanged();
						}
						return;
					default:
						return;
				}
				// 仅 case 3、4 走到这里
				if (childAdapter != null)
				{
					childAdapter.notifyDataSetChanged();
				}
				localListAdapter.notifyDataSetChanged();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	};

	/**
	 * Shows an empty root at once and defers the rest with a two-second CountDownTimer: a tick
	 * registers listeners, receivers and analytics, and onFinish builds the interface and starts
	 * the update check.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		// Must run before setContentView, as the window feature request needs.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		context = this;
		newroot = new RelativeLayout(this);
		newroot.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		root = new RelativeLayout(this);
		root.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		// Root is shown empty here; its children are added when the first timer finishes.
		setContentView(root);
		date=(int) System.currentTimeMillis();
       
       // The timer runs 2000 ms with 1000 ms ticks. Only ticks where the whole seconds left,
       // millisUntilFinished / 1000, equal 1 run the registration block, so it runs before
       // onFinish builds the layout.
       new CountDownTimer(2000, 1000){
             @Override
               
             public void onTick(long millisUntilFinished) {
                   
                 if((millisUntilFinished/1000)==1){
                	 // All steps share one try, so an exception in an early step skips the later
                	 // ones, such as showNotification and the PushService start.
                	 try {
                         bindTeleMangerListener();
                         bindDownBroadcastReceiver();
                         regristerTimeTickReceiver();
                         regristerPlayerServiceReceiver();
                         UmengUpdateAgent.update(context); 
                         MobclickAgent.onError(context);
                         UMFeedbackService.enableNewReplyNotification(FantasyNovelActivity.this, NotificationType.AlertDialog);
                         // Must run before any getHomeList call, since that method reads dolist
                         // and dpl.
                         getDoPushList();
                         showNotification();
                         startService(new Intent(context, PushService.class));
                       } catch (Exception e) {
                         e.printStackTrace();
                       }
                 }
               }
                   
               @Override
                 public void onFinish() {
                     
                   // The layout is built only after the registrations above, so receivers that
                   // post to childHandler or playerHandler exist before the views they update.
                   createMainFrameView();
    			     // ForceUpdate reports through handler; its message 0 disables playback via
    			     // Versionflag.
    			     ForceUpdate fu = new ForceUpdate(context,handler);
					 String ClientApp = "130012";
					 fu.updateCheck(ClientApp, handler);
             	new CountDownTimer(10000, 1000)
            	{
            		@Override
                    public void onTick(long millisUntilFinished){
            			
                    }  
                    @Override
                    public void onFinish(){
                    	
            
                    }
            	}.start();
                 }
               }.start();

	}

	// create RelativeLayout
	public void createMainFrameView()
	{

		try
		{

			// create top 头部菜单
			root.setBackgroundColor(Color.rgb(237, 237, 238));
			RelativeLayout topButtonLayout = new RelativeLayout(this);
			topButtonLayout.setId(2017);
			// doScale converts the design sizes; the top bar is 60 units high and its buttons are
			// 140 by 60.
			RelativeLayout.LayoutParams topParams = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, doScale(60));
			topButtonLayout.setBackgroundResource(R.drawable.first_layout_bg);
			topParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

			Button onlineBook = new Button(this);
			Button localBook = new Button(this);

			onlineBook.setId(2014);
			onlineBook.setBackgroundResource(R.drawable.online_bg);
			RelativeLayout.LayoutParams onlineParams = new RelativeLayout.LayoutParams(
					doScale(140), doScale(60));
			onlineParams
					.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			onlineParams.addRule(RelativeLayout.CENTER_VERTICAL);
			onlineBook.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{

					onlineButtonAction(0);

				}
			});
			localBook.setId(2015);
			localBook.setBackgroundResource(R.drawable.offline_bg);
			localBook.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					offlineButtonAction(AppConf.LOCAL_FILE);

				}
			});
			RelativeLayout.LayoutParams offlineParams = new RelativeLayout.LayoutParams(
					doScale(140), doScale(60));
			// The local button sits right of id 2014, so the online button must carry that id
			// before the layout pass.
			offlineParams.addRule(RelativeLayout.RIGHT_OF, 2014);
			offlineParams.addRule(RelativeLayout.CENTER_VERTICAL);

			RelativeLayout.LayoutParams recommendParams = new RelativeLayout.LayoutParams(
					doScale(140), doScale(60));
			recommendParams.addRule(RelativeLayout.RIGHT_OF, 2015);
			recommendParams.addRule(RelativeLayout.CENTER_VERTICAL);
			
			Button setting = new Button(this);
			setting.setId(2016);
			setting.setBackgroundResource(R.drawable.more);
			setting.setPadding(0, doScale(4), doScale(4), 0);
			RelativeLayout.LayoutParams settingParams = new RelativeLayout.LayoutParams(
					doScale(60), doScale(50));
			settingParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			settingParams.addRule(RelativeLayout.CENTER_VERTICAL);
			setting.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// The more button only opens the More screen.
					startActivity(new Intent(FantasyNovelActivity.this,More.class));
				}
			});
			topButtonLayout.addView(onlineBook, onlineParams);
			topButtonLayout.addView(localBook, offlineParams);
			topButtonLayout.addView(setting, settingParams);
			root.addView(topButtonLayout, topParams);
			// player
			RelativeLayout.LayoutParams playerParams = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, doScale(125));
			playerParams
					.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			// The player bar must exist before the online panel is opened: the panels lay out
			// ABOVE 2018, and later callbacks write into currentName and the other player views
			// created there.
			root.addView(createPlayControl(), playerParams);

			onlineButtonAction(0);
			Intent intent = new Intent(SERVICE_ACTION);
			bindService(intent, sConnect, Context.BIND_AUTO_CREATE);

			List<Node> hList = new ArrayList<Node>();
			// Only the newest entry is read, to prefill the title with "点击播放：" plus its name;
			// playback is not started here.
			hList = getHistoryData(1);

			if (hList.size() > 0)
			{
				Node hNode = hList.get(0);
				currentName.setText("点击播放：" + hNode.getName());

			}

		}
		catch (Exception e )
		{
			e.printStackTrace();
		}

	}

	// first
	public void changeFirstLayoutButton(int action)
	{
		try{
		Button buttonOn, buttonOff;
		buttonOn = (Button) root.findViewById(2017).findViewById(2014);
		buttonOff = (Button) root.findViewById(2017).findViewById(2015);

		if (action == 1)
		{

			buttonOn.setBackgroundResource(R.drawable.online_down_bg);
			buttonOff.setBackgroundResource(R.drawable.offline_bg);
		}
		else
		{
			buttonOn.setBackgroundResource(R.drawable.online_bg);
			buttonOff.setBackgroundResource(R.drawable.offline_down_bg);
		}
		}catch(Exception e)
			{
				e.printStackTrace();
			}
	}


	/**
	 * Replaces whichever panel is showing with a fresh online panel (2022), which holds a tab bar
	 * (2020) and a show area (2024) and sits between the top bar and the player bar. Tabs 2026,
	 * 2027, 2028 and 2029 load hot ("02"), new ("01") and home ("00") lists or open search. Type 1
	 * builds the panel empty for currentListAction to fill; any other type selects the new tab and
	 * loads it.
	 */
	public void onlineButtonAction(int type)
	{

		try{
			 
		changeFirstLayoutButton(0);
		backConnMode = false;
		// Both panels share the space between 2017 and 2018, so the old one is removed before the
		// new one is added.
		if (isExistInParent(2022, root))
		{
			root.removeView(root.findViewById(2022));

		}
		if (isExistInParent(2023, root))
		{
			root.removeView(root.findViewById(2023));
		}
		RelativeLayout onlineLayout = new RelativeLayout(this);
		onlineLayout.setId(2022);
		onlineLayout.setBackgroundColor(Color.WHITE);
		RelativeLayout.LayoutParams onlineParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		onlineParams.addRule(RelativeLayout.BELOW, 2017);
		onlineParams.addRule(RelativeLayout.ABOVE, 2018);
		LinearLayout onlineMenuLayout = new LinearLayout(this);
		onlineMenuLayout.setId(2020);
		onlineMenuLayout.setOrientation(LinearLayout.HORIZONTAL);
		onlineMenuLayout.setBackgroundResource(R.drawable.second_layout);
		RelativeLayout.LayoutParams onlineMenuParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, doScale(50));
		onlineMenuParams
				.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		LinearLayout.LayoutParams m1 = new LinearLayout.LayoutParams(
				doScale(60), doScale(50));
		m1.setMargins(doScale(10), 0, doScale(10), 0);

		TextView recommendButton =new TextView(this);
		recommendButton.setGravity(Gravity.CENTER);
		recommendButton.setId(2026);
		recommendButton.setLayoutParams(m1);
		recommendButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				
				onlineMenuChange(v.getId());
				Node node=new Node();
				node.setCode("02");
				node.setName("");
				// getOnlineLayout is read when the tab is clicked, so it resolves to the show area
				// (2024) of the panel present at that moment.
				getListFromServer(node, "hot", getOnlineLayout());

			}
		});
		TextView newButton = new TextView(this);

		newButton.setId(2027);
		newButton.setGravity(Gravity.CENTER);
		newButton.setLayoutParams(m1);
		newButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onlineMenuChange(v.getId());
				Node node=new Node();
				node.setCode("01");
				node.setName("");
				getListFromServer(node, "new", getOnlineLayout());
			}
		});
		TextView classfiyButton =new TextView(this);
 
		classfiyButton.setId(2028);
		classfiyButton.setGravity(Gravity.CENTER);
		classfiyButton.setLayoutParams(m1);
		classfiyButton.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				onlineMenuChange(v.getId());
				Node node=new Node();
				node.setCode("00");
				node.setName("");
				getListFromServer( node, "home", getOnlineLayout());

			}
		});
		TextView searchButton =new TextView(this);
		searchButton.setGravity(Gravity.CENTER);
		searchButton.setId(2029);
		searchButton.setLayoutParams(m1);
		searchButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onlineMenuChange(v.getId());
				searchAction();
			}
		});

		// Insertion order gives the on-screen order new, recommend, classify, search, which
		// differs from the id order.
		onlineMenuLayout.addView(newButton);
		onlineMenuLayout.addView(recommendButton);
		onlineMenuLayout.addView(classfiyButton);
		onlineMenuLayout.addView(searchButton);

		RelativeLayout showArea = new RelativeLayout(this);
		showArea.setId(2024);
		showArea.setBackgroundColor(Color.WHITE);
		RelativeLayout.LayoutParams areaParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		areaParams.addRule(RelativeLayout.BELOW, 2020);


		onlineLayout.addView(onlineMenuLayout, onlineMenuParams);
		onlineLayout.addView(showArea, areaParams);

		root.addView(onlineLayout, onlineParams);

		// currentListAction passes 1, because it shows its own list instead of the default new
		// list.
		if (type != 1)
		{

			onlineMenuChange(2027);
			Node node=new Node();
			node.setCode("01");
			node.setName("");
			getListFromServer(node, "new", getOnlineLayout());
			setPlayList(false);
			setPageState(false, false);

		}
	}catch(Exception e)
	{
		e.printStackTrace();
	}
	}

	// second
	public void onlineMenuChange(int id)
	{
		try
			{
			backConnMode = false;
			TextView t1, t2, t3, t4;
			t1 = (TextView) root.findViewById(2022).findViewById(2020).findViewById(2026);
			t2 = (TextView) root.findViewById(2022).findViewById(2020).findViewById(2027);
			t3 = (TextView) root.findViewById(2022).findViewById(2020).findViewById(2028);
			t4 = (TextView) root.findViewById(2022).findViewById(2020).findViewById(2029);
	
			switch (id)
			{
			case 2026:
				t1.setBackgroundResource(R.drawable.second_re_underline);
				t2.setBackgroundResource(R.drawable.second_new);
				t3.setBackgroundResource(R.drawable.second_class);
				t4.setBackgroundResource(R.drawable.second_search);
				break;
			case 2027:
				t1.setBackgroundResource(R.drawable.second_re);
				t2.setBackgroundResource(R.drawable.second_new_underline);
				t3.setBackgroundResource(R.drawable.second_class);
				t4.setBackgroundResource(R.drawable.second_search);
				break;
			case 2028:
				t1.setBackgroundResource(R.drawable.second_re);
				t2.setBackgroundResource(R.drawable.second_new);
				t3.setBackgroundResource(R.drawable.second_class_underline);
				t4.setBackgroundResource(R.drawable.second_search);
				break;
			case 2029:
				t1.setBackgroundResource(R.drawable.second_re);
				t2.setBackgroundResource(R.drawable.second_new);
				t3.setBackgroundResource(R.drawable.second_class);
				t4.setBackgroundResource(R.drawable.second_search_underline);
				break;
			}
			
			
			// The loop removes the views with ids from 300 up to the current listCount and lowers
			// listCount once per id. For example, with listCount 302 it removes 300, 301 and 302
			// and leaves listCount at 299, so the next addChildList assigns 300.
			int k=getListCount();
			System.out.println("k="+k);
			for(int i=300;i<=k;i++){
				((ViewGroup) getOnlineLayout()).removeView(getOnlineLayout().findViewById(i));
				setListCount(getListCount()-1);	
				
			}
			setPlayList(false);
			setPageState(false, false);
			((ViewGroup) getOnlineLayout()).removeView(getOnlineLayout().findViewById(300));
		
		
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
			
		}

	}


	/**
	 * Underlines either the download-directory tab (2030) or the SD-card tab (2031) of the offline
	 * panel; only those two ids change anything.
	 */
	public void offlineMenuChange(int id)
	{

		try
		{
			backConnMode = false;
			TextView t1, t2;
			t1 = (TextView) root.findViewById(2023).findViewById(2021)
					.findViewById(2030);
			t2 = (TextView) root.findViewById(2023).findViewById(2021)
					.findViewById(2031);
		
			
			switch (id)
			{

			case 2030:
				t1.setBackgroundResource(R.drawable.second_doding_underline);
				t2.setBackgroundResource(R.drawable.second_sd);
				break;
			case 2031:
				t1.setBackgroundResource(R.drawable.second_doding);
				t2.setBackgroundResource(R.drawable.second_sd_underline);
				break;
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Replaces whichever panel is showing with the offline panel (2023): a tab bar (2021) and a
	 * show area (2025) under the top bar, listing showPath in "doding" mode. The top button passes
	 * AppConf.LOCAL_FILE and currentListAction passes the playing file's folder. listCount goes
	 * back to 300 because the offline panel keeps no pushed views.
	 */
	public void offlineButtonAction(String showPath)
	{
		try
		{
			backConnMode = false;
			setListCount(300);
			changeFirstLayoutButton(1);

			if (isExistInParent(2022, root))
			{
				root.removeView(root.findViewById(2022));

			}
			if (isExistInParent(2023, root))
			{
				root.removeView(root.findViewById(2023));
			}

			RelativeLayout offlineLayout = new RelativeLayout(this);
			offlineLayout.setId(2023);
			offlineLayout.setBackgroundColor(Color.WHITE);
			RelativeLayout.LayoutParams offlineParams = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			offlineParams.addRule(RelativeLayout.BELOW, 2017);
			offlineParams.addRule(RelativeLayout.ABOVE, 2018);

			LinearLayout offlineMenuLayout = new LinearLayout(this);
			offlineMenuLayout.setId(2021);
			offlineMenuLayout.setOrientation(LinearLayout.HORIZONTAL);

			offlineMenuLayout.setBackgroundResource(R.drawable.second_layout);
			RelativeLayout.LayoutParams offlineMenuParams = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, doScale(50));
			offlineMenuParams
					.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			LinearLayout.LayoutParams m1 = new LinearLayout.LayoutParams(
					doScale(142), doScale(50));
			m1.setMargins(doScale(10), 0, doScale(10), 0);

			TextView dodingContent =new TextView(this);
			dodingContent.setId(2030);

			dodingContent.setBackgroundResource(R.drawable.second_doding_underline);
			dodingContent.setLayoutParams(m1);

			dodingContent.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					offlineMenuChange(2030);
					addFileView(AppConf.LOCAL_FILE, getOfflineLayout(), "doding");
					
				}
			});
			TextView sdContent =new TextView(this);
			sdContent.setId(2031);
			sdContent.setBackgroundResource(R.drawable.second_sd);
			sdContent.setLayoutParams(m1);
			sdContent.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					offlineMenuChange(2031);
					// The SD-card tab always starts at this fixed mount path and lists it in
					// "file" mode.
					addFileView("/mnt/sdcard/", getOfflineLayout(), "file");

				}
			});

			offlineMenuLayout.addView(dodingContent);
			offlineMenuLayout.addView(sdContent);
			offlineLayout.addView(offlineMenuLayout, offlineMenuParams);

			RelativeLayout showArea = new RelativeLayout(this);
			showArea.setId(2025);
			showArea.setBackgroundColor(Color.WHITE);
			RelativeLayout.LayoutParams areaParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			areaParams.addRule(RelativeLayout.BELOW, 2021);

			offlineLayout.addView(showArea, areaParams);
			root.addView(offlineLayout, offlineParams);

			// Highlights the download tab to match the "doding" listing added next, whatever
			// showPath was.
			offlineMenuChange(2030);

			addFileView(showPath, getOfflineLayout(), "doding");

			setPlayList(false);
			setPageState(false, false);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// onlinePage---->nodeList,
	public void getListFromServer(final Node rootNode,final String operation,final View   parentLayout)
	{
		final String parentName=rootNode.getName();
		final String parentCode=rootNode.getCode();

		// Reset before the fetch, so a stale list from a previous call is not read by handlers
		// that run later.
		nodeList = new ArrayList<Node>();
		progressDialog = getProgressDialog(getString(R.string.connecting_message));//加载友好提示信息
		progressDialog.show();
		// Created on the calling UI thread, so handleMessage runs there and may touch views.
		Handler homeHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				// Dismissed first for every message code, success or failure.
				progressDialog.dismiss();
				switch (msg.what)
				{

				case 0:
					Log.v("doding", "Main-getListFromServer-homeHandler-msg>got it success>size");
					addViewFromServer(operation, parentLayout, (List<Node>) msg.obj,rootNode);
					
					break;
				case 1:

					Log.v("doding","Main-getListFromServer-homeHandler-msg>got it faile with some error>");
					
					netErrorDialog(getString(R.string.ts_error_get_list_from_server_handler)+getString(R.string.conn_time_out));
					
					break;	
				case 2:
					Log.v("doding","Main-getListFromServer-homeHandler-msg>connect to server refused >");
					netErrorDialog(getString(R.string.error_connecte_to_server));
					
					break;	
				case 3:
					Log.v("doding","Main-getListFromServer-homeHandler-msg>got it faile with xml error>");
					netErrorDialog(getString(R.string.error_connecte_to_server));
					
					break;	

				}

			}
		};

		 // Without a connection no thread starts; the dialog is closed again at once and an error
		 // dialog is shown.
		 if (isConnect(this))
		{
			new Thread()
			{
				public void run()
				{
					super.run();
					
					List<Node> list = new ArrayList<Node>();
					Message msg = new Message();
					msg.what = 0;
					try
					{	
						if(operation.equals("new"))
						{
							list=ItemOperate.getItemFromNew(80, 2);
							msg.obj=list;		
							setCorepageList(list);
						}else if(operation.equals("hot"))
						{
							list=ItemOperate.getItemFromHot(25,2);
							msg.obj=list;
							setCorepageList(list);
							
						}else if(operation.equals("leaf")){
							list = ItemOperate.getItemByParetCode(parentCode, parentName);
							msg.obj = list;
							setCorepageList(list);
						}else{
							// Cache first: when getContent has rows they are shown at once and a
							// background thread refreshes the cache from the server for next time.
							// When the cache is empty the server list is shown, and it is saved on
							// another thread.
							list=getContent(parentCode);
							if(list.size()==0){
								
								list = ItemOperate.getItemByParetCode(parentCode, parentName);
								msg.obj = list;
								setCorepageList(list);
								Log.v("doding", "Main-getListFromServer-ContentItem not found in DB<size>"
								+list.size());
								// Copied into a final variable so the anonymous thread can capture
								// it.
								final List<Node> fetched = list;
								new Thread(){

									@Override
									public void run() {
										saveContent(fetched);
										setCorepageList(fetched);
									}}.start();
								
								
							}else{
								Log.v("doding", "Main-getListFromServer-ContentItem found in DB");
								msg.obj=list;
								setCorepageList((List<Node>)msg.obj);
								new Thread(){

									@Override
									public void run() {
										try {
											saveContent(ItemOperate.getItemByParetCode(parentCode, parentName));
										} catch (Exception e) {
											e.printStackTrace();
										}
									}}.start();
								
							}
							
						}
						
					}
					catch (Exception e)
					{   
						Log.v("doding", "Main-getListFromServer> Connected to server failed");
						e.printStackTrace();
						// A failure sends message 2 only.
						homeHandler.sendEmptyMessage(2);
						return;
					}
					Log.v("doding","Main-getListFromServer> Add a view which creat from server in UI");
					homeHandler.sendMessage(msg);
					
				}

			}.start();
		}
		else
		{
			
			Log.v("doding", "Main-getListFromServer> Net inexist!");
			progressDialog.dismiss();
			netErrorDialog(getString(R.string.ts_error_get_list_from_server_fail)+getString(R.string.conn_time_out));
		}
	}

	// onlinePagre--->addViewFromServer
	public void addViewFromServer(String operation, View parentView,List<Node> list,Node parent)
	{

		try
		{
			if (operation.equals("home"))// 移除 01、02、09 节点
			{
				list = deleteNode(list, "01");
				list = deleteNode(list, "02");
				list = deleteNode(list, "09");
				addChildList(getHomeGrid(list, parentView), parentView);
			}
			else if (operation.equals("child")|| operation.equals("new")||operation.equals("hot"))
			{

				addChildList(getHomeList(list, parentView), parentView);

			}
			else if (operation.equals("leaf"))//叶子节点
			{
				Log.v("doding", "In addView add LeafNode");
				currentItemCount=list.size();
				// getChildList first removes any root child with this id, then builds the leaf
				// view; addChildList then assigns the next listCount id.
				addChildList(getChildList(list,getListCount(),parent), parentView);
				setPlayList(true);
			}

			setCorepageList(list);

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// onlinePagre--->addViewFromServer--->home--->nodeList
	public View getHomeGrid(List<Node> list, View parentView)
	{
		// root create a new layout;
		RelativeLayout homeLayout = new RelativeLayout(this);
		// Provisional id only: addChildList overwrites it with the next listCount.
		homeLayout.setId(getListCount());
		homeLayout.setBackgroundColor(Color.WHITE);
		homeLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));

		try{
			RelativeLayout.LayoutParams gridParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			gridParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			
			GridView homeGird = new GridView(this);
			homeGird.setNumColumns(2);
			homeGird.setColumnWidth(doScale(160));
			homeGird.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			homeGird.setHorizontalSpacing(doScale(55));
			homeGird.setVerticalSpacing(20);
			homeGird.setGravity(Gravity.CENTER_HORIZONTAL);
			homeGird.setVerticalScrollBarEnabled(false);
			homeGird.setPadding(doScale(50), 0, doScale(50), 0);
			GridViewAdapter sgva = new GridViewAdapter(this,list);
			homeGird.setAdapter(sgva);
		
			homeGird.setOnItemClickListener(new OnItemClickListener()
			{
		
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long itemId)
				{
					GridViewAdapter hla = (GridViewAdapter) parent.getAdapter();
		
					Node parentNode = (Node) hla.getItem(position);
		
					count=0;
					
					if (parentNode.getCode().equals("01"))
					{
						if(parentNode.getFlag().equals("0")){
							getListFromServer(parentNode, "new", getOnlineLayout());
						}else{
							judgeNode(parentNode);
						}
							
					}
					else if (parentNode.getCode().equals("02"))
					{
						if(parentNode.getFlag().equals("0")){
							getListFromServer(parentNode, "hot", getOnlineLayout());
						}else{
							judgeNode(parentNode);
						}
					
						
					}
					else
					{
		
						if(parentNode.getFlag().equals("0")){
							parentNode.setName(parentNode.getParentName());
							getListFromServer(parentNode, "child", getOnlineLayout());
						}else{
							judgeNode(parentNode);
						}
						
						
					}
					
		
		
				}
			});
			RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			
			RelativeLayout gridParent =new RelativeLayout(this);
			RelativeLayout.LayoutParams gridParentParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

			gridParentParams.addRule(RelativeLayout.ABOVE, 102);
		
			gridParent.addView(homeGird,gridParams);
			homeLayout.addView(getAD(),adParams);
			homeLayout.addView(gridParent,gridParentParams);

		}
	
		
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return homeLayout;

	}

	// doding parentLinear
	public View getOnlineLayout()
	{
		try
		{
			if (root.findViewById(2022) != null)
			{

				return root.findViewById(2022).findViewById(2024);
			}
			else
			{

				return null;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns the offline show area (2025), or null while the online panel is showing.
	 */
	public View getOfflineLayout()
	{
		try
		{
			if (root.findViewById(2023) != null)
			{

				return root.findViewById(2023).findViewById(2025);
			}
			else
			{

				return null;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}


	/**
	 * Adds a fresh full-height container (2035) to root above the player bar, covering the panels
	 * and the top bar. If a container with id 2035 is already present, findViewById returns the
	 * first one it meets, which can be the older one; currentListAction therefore removes any
	 * existing 2035 first.
	 */
	public View getChildContainer()
	{
		try{
		RelativeLayout container = new RelativeLayout(this);
		container.setId(2035);
		RelativeLayout.LayoutParams cParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		cParams.addRule(RelativeLayout.ABOVE, 2018);
		root.addView(container,cParams);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return root.findViewById(2035);
	}

	/**
	 * Pushes the search view and wires it. Ids 344, 345, 346 and 357 are the input, the search
	 * button, the history list and the hot-word list, and they are looked up inside the view that
	 * addChildList has just numbered with getListCount(). A tap on a history row or a hot word
	 * copies its text into the input and runs doSearch when online.
	 */
	public void searchAction()
	{	try{
		addChildList(getSearchView(this, (RelativeLayout) getOnlineLayout()),getOnlineLayout());
		ListView rView=(ListView) getOnlineLayout().findViewById(getListCount()).findViewById(346);
		rView.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long itemId) {

				Log.v("doding", "History direct search");
				try
				{
					// History rows keep their text in view 1104 inside the layout 1105.
					RelativeLayout hostList = (RelativeLayout) view
							.findViewById(1105);
					TextView tView = (TextView) hostList.findViewById(1104);
					EditText editText = (EditText) getOnlineLayout()
							.findViewById(344);
					editText.setText(tView.getText().toString());
					Log.v("doding", "hotList" + tView.getText().toString());

					if (isConnect(FantasyNovelActivity.this))
					{
						doSearch();
					}
					else
					{

						netErrorDialog(getString(R.string.ts_error_serach_history)+getString(R.string.conn_time_out));
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
		}
		});
	
		
		
		
		ListView lView=(ListView) getOnlineLayout().findViewById(getListCount()).findViewById(357);
	
		
		lView.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long itemId) {
				try
				{
					TextView tView = (TextView) view;
					EditText editText = (EditText) getOnlineLayout()
							.findViewById(344);
					editText.setText(tView.getText().toString());
					Log.v("doding", "hotList" + tView.getText().toString());

					if (isConnect(FantasyNovelActivity.this))
					{
						doSearch();
					}
					else
					{

						netErrorDialog(getString(R.string.ts_error_hotkey_click)+getString(R.string.conn_time_out));
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}});
		Button button = (Button) getOnlineLayout().findViewById(getListCount()).findViewById(345);
		button.setOnClickListener(new OnClickListener()
		{			
			@Override
			public void onClick(View v)
			{
				
			if (isConnect(FantasyNovelActivity.this))
			{
				doSearch();

			}
			else
			{

				netErrorDialog(getString(R.string.ts_error_serach_button)+getString(R.string.conn_time_out));
			}
			}
		});
		}catch(Exception e)
			{
				e.printStackTrace();
			}
	}

	// offlinePage
	public View fileSystemList(final String path, final String type,
			final View parentView)
	{

		String adapterType=type;
		final List<Map<String, Object>> list = initFileList(path, type);
		
		
		if(path.equals(AppConf.LOCAL_FILE)&&type.equals("doding"))
		{
			list.remove(0);
			adapterType="parent";
		}
		
		localListAdapter = new LocalListAdapter(FantasyNovelActivity.this, list,adapterType);
		
		ListView fileListView = new ListView(FantasyNovelActivity.this);
		fileListView.setId(107);
		fileListView.setBackgroundColor(Color.WHITE);

		fileListView.setCacheColorHint(Color.TRANSPARENT);
		fileListView.setAdapter(localListAdapter);

		fileListView.setOnItemClickListener(new OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// Every tap checks the SD card first, since a file may vanish while the list is on
				// screen.
				if (isSdAvailable())
				{
					Map<String, Object> fileObject = list.get(position);

					if (position > 0
							&& ((Integer) fileObject.get("ico")) == R.drawable.content)
					{
						try
						{
							
							// Playback is allowed only while isWapsNoAd() or Versionflag holds;
							// otherwise the out-of-date toast shows.
							if (isWapsNoAd()||Versionflag)
							 {
								
								localListAdapter.notifyDataSetChanged();
								Message msg = new Message();
								msg.obj = fileObject.get("name");
								msg.what = 3;
								playerHandler.sendMessage(msg);
								
								// flag 1 makes the path the play source, starting at position 0.
								setPlayParams("",fileObject.get("path").toString(), 1, 0);
								File file = new File(fileObject.get("path").toString());
								// The name without its extension becomes the node and history
								// title; for example "ch01.mp3" becomes "ch01".
								String file_name=file.getName().substring(0,file.getName().lastIndexOf("."));
								
								Node currNode=new Node();
								currNode.setName(file_name);
								currNode.setPath(file.getAbsolutePath());
								// Code "local" makes later back navigation and current-list
								// actions return to the offline panel.
								currNode.setCode("local");
								currentPlayingNode=currNode;
								
								saveLocalHistory(file_name, file.getAbsolutePath(),
								getCurrentProgressPosition());
								// NextItem gets the same map list and the clicked position, so
								// continuous play moves through this directory.
								nItem = new NextItem(list, position, 1,childHandler);
								performPlay();

							}
							 else
							{
								showToast("您的应用版本过于陈旧，导致无法正常使用，请进行更新操作。",FantasyNovelActivity.this,Gravity.CENTER_VERTICAL);
								

							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}

					}
					else if(position==0)
					{
						String path=fileObject.get("path").toString();
						// An empty or missing path on row 0 falls back to the app's download
						// directory.
						if (path!=null&&!path.equals(""))
						{
							addFileView(path, parentView,type);
						}
						else
						{
							addFileView( AppConf.LOCAL_FILE, parentView,type);	
						}
					}else
					{
						String parentPath=fileObject.get("path").toString();
						if (parentPath!=null&&!parentPath.equals(""))
						{
							addFileView(fileObject.get("path").toString(), parentView,type);
						}
					}
				}
				else
				{
					sdErrorDialog("您的SD卡当前无法读取！请检查以下设置：\n ·SD卡当前是否正在被USB读取\n ·您的手机是否安装了SD卡 \n ·您的SD卡是否已损坏\n· 客服QQ群号：12345678");
				}

			}
		});
		// Finds the row whose path equals the playing url and scrolls to it once the list is laid
		// out (post runs after layout). With no match it stays at row 0.
		int k = 0;
		if (list.size() > 0)
		{
			for (int s = 0; s < list.size(); s++)
			{
				if (list.get(s).get("path").equals(url))
				{
					k = s;
					break;
				}
			}
		}
		final int sc = k;
		fileListView.post(new Runnable()
		{
			public void run()
			{

				fileListView.setSelection(sc);
			}
		});

		return fileListView;
	}

	/**
	 * Replaces the file list in parentView: removes the old child with id 107 and adds a new
	 * layout, also numbered 107, holding the file list above the view from getAD().
	 */
	public void addFileView(String filepath, View parentView,String type)
	{

		// A null parentView skips the removal, but the final addView still needs a real ViewGroup.
		if (parentView!=null&&parentView.findViewById(107) != null)
		{
			((ViewGroup) parentView).removeView(parentView.findViewById(107));

		}
		RelativeLayout fileLayout = new RelativeLayout(this);
		fileLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		fileLayout.setId(107);
		RelativeLayout.LayoutParams lvParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lvParams.addRule(RelativeLayout.ABOVE, 102);
		RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        adParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		fileLayout.addView(getAD(), adParams);
		fileLayout.addView(fileSystemList(filepath, type ,
				parentView), lvParams);

		((ViewGroup) parentView).addView(fileLayout);
	}

	/**
	 * Call-state changes go to TeleListener, which posts to playerHandler; onDestroy stops
	 * listening with LISTEN_NONE.
	 */
	public void bindTeleMangerListener() {
		TelephonyManager mTelephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		teleListener = new TeleListener(playerHandler);
		mTelephonyManager.listen(teleListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	/**
	 * The RESET_DOWN broadcast reaches RestartDownServiceReceiver, which reports through
	 * childHandler.
	 */
	public void registerResetDownService() {

		reDown = new RestartDownServiceReceiver(childHandler);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.obvizo.tingshumi.fantasy.RESET_DOWN");
		registerReceiver(reDown, filter);
	}

	/**
	 * COUNT_TIME broadcasts go to TimeReceiver with playerHandler; onDestroy unregisters it
	 * without a null check, so it must have been registered.
	 */
	public void regristerTimeTickReceiver(){
		timeReceiver = new TimeReceiver(playerHandler);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.obvizo.tingshumi.fantasy.COUNT_TIME");
		registerReceiver(timeReceiver, filter);
	}
	/**
	 * Player-service broadcasts go to PlayerServiceReceiver with playerHandler; onDestroy
	 * unregisters it unconditionally.
	 */
	public void regristerPlayerServiceReceiver(){

		playerReceiver = new PlayerServiceReceiver(playerHandler);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.obvizo.tingshumi.fantasy.PlayerService.PlAY_SERVICE");
		registerReceiver(playerReceiver, filter);

}

	public void bindCallInBroadcastReceiver() {//将CallInBroadcastReceiver这个类的实例注册为系统的电话来电监听广播接收器

		// Its registration is undone in unbindCallInBroadcastReceiver, which checks for null
		// first.
		callInBroadcastReceiver = new CallInBroadcastReceiver(playerHandler);
		IntentFilter filter = new IntentFilter();
		filter.addAction(PHONESTATE);
		registerReceiver(callInBroadcastReceiver, filter);

	}

	/**
	 * Download progress broadcasts go to DownBroadcastReceiver with childHandler; onDestroy
	 * unregisters it unconditionally.
	 */
	public void bindDownBroadcastReceiver() {

		downBroadcastReceiver =new DownBroadcastReceiver(childHandler);
		IntentFilter filter = new IntentFilter();
		filter.addAction(DOWNRECEIVER);
		registerReceiver(downBroadcastReceiver, filter);
	}

	// addViewFromServer--->home--->children
	public View briefContentView(Node parentNode) {
		// root create a new layout;
		RelativeLayout bRoot=new RelativeLayout(this);
		bRoot.setLayoutParams(new LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		bRoot.setBackgroundColor(Color.WHITE);
		// Setting a click listener makes the page clickable, so taps on empty space are consumed
		// here and do not reach the list beneath it.
		bRoot.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				System.out.println("briefContentView--->bRoot");
				
			}});
		try
		{	
			TextView nameTitle=new TextView(this);
			nameTitle.setId(1799);
			nameTitle.setPadding(doScale(10), 0, 0, 0);
			nameTitle.setGravity(Gravity.CENTER_VERTICAL);
			nameTitle.setTextColor(Color.BLACK);
			nameTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, nameTitle.getTextSize());
			nameTitle.setText(""+parentNode.getName());
			nameTitle.setSingleLine();
			nameTitle.setEllipsize(TextUtils.TruncateAt.END);
	
			RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, doScale(50));
			titleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			
			bRoot.addView(nameTitle,titleParams);
			
			ImageView coverImg=new ImageView(this);
			coverImg.setId(1800);
			coverImg.setPadding(doScale(10), 0, 0, 0);
			coverImg.setOnClickListener(new OnClickListener()
			{
			
				@Override
				public void onClick(View v)
				{
		
					Log.v("doding", "Main-briefContentView-parentNode>"	+ String.valueOf(parentNode));
					judgeNode(parentNode);
		
				}
			});
			RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(doScale(140), doScale(165));
			imgParams.addRule(RelativeLayout.BELOW, 1799);
			imgParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			bRoot.addView(coverImg,imgParams);
		
			// The cover URL goes in the view's tag before loadBitmap, which is given only the view
			// and the default bitmap.
			coverImg.setTag(parentNode.getPicURL());
			AsynImageLoader ail=new AsynImageLoader(handler,this);
			Bitmap bmp=BitmapFactory.decodeResource(getResources(), R.drawable.default_image);
			ail.loadBitmap(coverImg,bmp);
			
			LinearLayout textArea=new LinearLayout(this);
			textArea.setOrientation(LinearLayout.VERTICAL);
			textArea.setPadding(doScale(20), 0, 0, 0);
			RelativeLayout.LayoutParams areaParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, doScale(165));
			areaParams.addRule(RelativeLayout.RIGHT_OF, 1800);
			areaParams.addRule(RelativeLayout.BELOW, 1799);
			
			TextView t1=new TextView(this);
			t1.setText("演播："+parentNode.getBroadcaster());
			t1.setTextColor(Color.BLACK);
			t1.setGravity(Gravity.CENTER_VERTICAL);
			t1.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, doScale(27)));
			
			
			TextView t2=new TextView(this);
			t2.setText("类型："+judgeType(parentNode.getCode()));
			t2.setTextColor(Color.BLACK);
			t2.setGravity(Gravity.CENTER_VERTICAL);
			t2.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, doScale(27)));
			
			TextView t3=new TextView(this);
			t3.setText("数量："+parentNode.getCount());
			t3.setGravity(Gravity.CENTER_VERTICAL);
			t3.setTextColor(Color.BLACK);
			t3.setLayoutParams( new LayoutParams(LayoutParams.MATCH_PARENT, doScale(27)));
			
			TextView t4=new TextView(this);
			t4.setText("状态："+parentNode.getIsOver());
			t4.setGravity(Gravity.CENTER_VERTICAL);
			t4.setTextColor(Color.BLACK);
			t4.setLayoutParams( new LayoutParams(LayoutParams.MATCH_PARENT, doScale(27)));
			
			TextView t5=new TextView(this);
			t5.setText("人气："+parentNode.getFavourites());
			t5.setGravity(Gravity.CENTER_VERTICAL);
			t5.setTextColor(Color.BLACK);
			t5.setLayoutParams( new LayoutParams(LayoutParams.MATCH_PARENT, doScale(27)));
			
			TextView t6=new TextView(this);
			t6.setText("更新："+parentNode.getUpdateTime());
			t6.setGravity(Gravity.CENTER_VERTICAL);
			t6.setTextColor(Color.BLACK);
			t6.setLayoutParams( new LayoutParams(LayoutParams.MATCH_PARENT, doScale(27)));
			
			
			textArea.addView(t1);
			textArea.addView(t2);
			textArea.addView(t3);
			textArea.addView(t4);
			textArea.addView(t5);
			textArea.addView(t6);
		
			bRoot.addView(textArea,areaParams);
			
			Button contentList=new Button(this);
			contentList.setId(1798);
			contentList.setGravity(Gravity.CENTER);
			contentList.setBackgroundResource(R.drawable.play_list_bg);
			contentList.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					judgeNode(parentNode);
				
				}
			});
			RelativeLayout.LayoutParams listParams = new RelativeLayout.LayoutParams(doScale(140), doScale(50));
			listParams.setMargins(doScale(10), doScale(10), 0, doScale(10));
			listParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			listParams.addRule(RelativeLayout.BELOW, 1800);
			bRoot.addView(contentList,listParams);
			
			
			TextView briefContent=new TextView(this);
			briefContent.setTextColor(Color.BLACK);
			briefContent.setPadding(doScale(10), 0, doScale(10), doScale(10));
			// trim() removes the padding around the introduction so that it follows the 【简介】 label
			// directly.
			briefContent.setText("【简介】   "+parentNode.getBriefIntroduction().trim());
			briefContent.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			ScrollView textScroll=new ScrollView(this);
			textScroll.setScrollbarFadingEnabled(false);
			textScroll.addView(briefContent);
			RelativeLayout.LayoutParams bcParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			bcParams.addRule(RelativeLayout.BELOW, 1798);
			bcParams.addRule(RelativeLayout.ABOVE, 102);
			bRoot.addView(textScroll,bcParams);
			
			
			RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			adParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			
			bRoot.addView(getAD(),adParams);
			
		}
		
		catch (Exception e)
		{

			e.printStackTrace();
		}

		return bRoot;
	}

	// addViewFromServer--->home--->child--->nodeList
	public View getHomeList(List<Node> list,View parentView)
	{
	
		// root create a new layout;
		RelativeLayout homeLayout=new RelativeLayout(this);
		homeLayout.setId(getListCount());
		homeLayout.setBackgroundColor(Color.WHITE);
		homeLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		ListView lv=new ListView(this);
		lv.getDivider().setColorFilter(Color.rgb(200,211,175), PorterDuff.Mode.SRC);
		lv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		lv.setBackgroundColor(Color.WHITE);
		lv.setCacheColorHint(Color.TRANSPARENT);
		
		if(dolist.size()>0){
			Node node=new Node();
			node.setName("Hold不住的激情，游戏吧");
			node.setPicURL(dpl.getCover());
			node.setFavourites("");
			node.setCount(1);
			node.setFavourites("654862");
			node.setCode("09");
			node.setFlag("1");
			list.add(0, node);
		}
		HomeListAdapter la=new HomeListAdapter(this,list,getListCount(),handler);
	
		lv.setAdapter(la);
        lv.setOnItemClickListener(new OnItemClickListener()
		{
		
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long itemId)
			{

			if(dolist.size()>0){
				
				if(position==0){
					// Picks the push entry whose type equals its code; the last match wins.
					// getDoPushList marks the first entry this way.
					for (int i = 0; i < dolist.size(); i++) {
						if (dolist.get(i).getType().equals(dolist.get(i).getCode())){
							dpl = dolist.get(i);
						}
					}
					Intent intent=new Intent(context, PushLoadService.class);
					intent.putExtra("push_what", dpl);
					
					startService(intent);
				}else{
					getHomeList(parent, position);
				}
				
					
			}else{
				
				getHomeList(parent, position);
			}
				
			}
		});

		RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		
		RelativeLayout.LayoutParams lvParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		lvParams.addRule(RelativeLayout.ABOVE, 102);
		homeLayout.addView(getAD(),adParams);
		homeLayout.addView(lv,lvParams);
		
		return homeLayout;

	}
	
	/**
	 * Fetches the push list and keeps its first entry in dpl, setting that entry's type to its own
	 * code so the click in getHomeList matches it. Any failure leaves the empty list made above,
	 * or whatever the fetch had returned, so getHomeList adds no extra row.
	 */
	public void getDoPushList(){
		
		dolist=new ArrayList<DoPushLoaf>();
		dpl=new DoPushLoaf();
		 
		try {
			dolist=com.obvizo.tingshumi.fantasy.dodinglist.ItemOperate.getPushRandomJson(10000012, getVersionNum());
			dpl=dolist.get(0);
			dolist.get(0).setType(dpl.getCode());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
// addViewFromServer--->home--->child--->nodeList---->ListView(onItemClick)
	public void getHomeList(AdapterView<?> parent, int position)
	{
		
		try
		{
		HomeListAdapter hla = (HomeListAdapter) parent.getAdapter();
		final Node parentNode = (Node) hla.getItem(position);
	
		// Reset so the next paged list starts on page one.
		count=0;
		
		
		if (parentNode.getCode().equals("01"))
		{
			if(parentNode.getFlag().equals("0")){
				getListFromServer(parentNode, "new", getOnlineLayout());
			}else{
				judgeNode(parentNode);
			}
				
		}
		else if (parentNode.getCode().equals("02"))
		{
			if(parentNode.getFlag().equals("0")){
				getListFromServer(parentNode, "hot", getOnlineLayout());
			}else{
				judgeNode(parentNode);
			}
		
			
		}
		else
		{

			if(parentNode.getFlag().equals("0")){
				parentNode.setName(parentNode.getParentName());
				getListFromServer(parentNode, "child", getOnlineLayout());
			}else{
				
				
				addChildList(briefContentView(parentNode),getOnlineLayout());
	
			}
			
			
		}
		
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	//addViewList--->home--->child--->nodeList---->ListView(onItemClick)--->parentNode[nodeList getChild]
	public void judgeNode(final Node parentNode){
		 
	
		Handler handler=new Handler(){

			@Override
			public void handleMessage(Message msg)
			{
			switch (msg.what)
			{
			case 0:
				
				progressDialog.show();
				break;
			case 1:
				if(nodeList.size()>0){
					
					List<Node> newNodes=new ArrayList<Node>();
					Node newNode=new Node();
	
					newNode=nodeList.get(0);
					
					// Range of the page count; callers reset count to 0 first. For example, a book
					// of 75 items gives start 0 and end 30, and a book of 12 gives end 12.
					start = count * 30;
					if(newNode.getCount() > 30)
					{
						end = count * 30 + 30;
					}
					else
					{
						end = newNode.getCount();
					}
					currentShowingNode=newNode;
					currentItemCount=newNode.getCount();
	
					newNodes = createNodeList(newNode, start, end);
					setCorepageList(newNodes);
					
					// Id 1 is not -1, so this list is served by childAdapter and its paging by the
					// count fields.
					addChildList(getChildList(newNodes, 1, parentNode),getChildContainer());
				}else{

					showTipDialog(FantasyNovelActivity.this, "玄幻小说提示", getString(R.string.error_connecte_to_server));
				}
				progressDialog.dismiss();

				break;
				}
			}

		};
	
	
	    if(parentNode.getFlag().equals("1")){
	    	Log.v("doding", "judgeNode flag=1");
	    	progressDialog = new ProgressDialog(this);
	    	progressDialog.setMessage(getString(R.string.connecting_message));
	    	progressDialog.show();
	    
			new Thread()
			{
	
				public void run()
				{
					
					
					try
					{
	
						nodeList = ItemOperate.getItemByCode(parentNode.getCode());
						
						// Message 1 is sent on success and on failure alike; the handler decides
						// by nodeList size, and an empty list shows the server-error tip.
						handler.sendEmptyMessage(1);
						
					}
					catch (Exception e)
					{   
						handler.sendEmptyMessage(1);
						e.printStackTrace();
					}
		
	
				}
			}.start();
	    }else if(parentNode.getFlag().equals("2")){
	    	currentShowingNode=parentNode;
	    	getListFromServer(parentNode, "leaf", getChildContainer());
	    }
	
	}
	
	
	
	/**
	 * Rebuilds the page holding a network history item and plays it. The worker looks up the
	 * parent by parentCode. For flag "1" it builds page showCount (already set by playHistoryNode)
	 * from showStart to showEnd; for flag "2" it fetches the whole leaf list. The handler then
	 * sets coreList, picks the item at offset id, builds NextItem with absolute index
	 * showCount*30+id and opens the current list (1102). playType 0 also starts playback.
	 */
	public void getDataForHistory(final Node node,final int id,final int playType){
		
		progressDialog=getProgressDialog(getString(R.string.connecting_message));
		progressDialog.show();
		final Handler historyHandler=new Handler(){

			@Override
			public void handleMessage(Message msg)
			{

				switch(msg.what)
				{
				case 0:
					try {
						progressDialog.dismiss();
						setCoreList((List<Node>)msg.obj);
						Node xNode=new Node();
						xNode=((List<Node>)msg.obj).get(id);
						//cache history
						cacheCurrentNode(xNode.getName(), xNode.getParentCode(), getCurrentProgressPosition(), xNode.getCode(), xNode.getId());
						// Carries the saved playback position over to the freshly fetched node, so
						// playback resumes where it stopped.
						xNode.setPosition(node.getPosition());
						nItem = new NextItem(FantasyNovelActivity.this,currentPlayingNode,showCount*30+id,showCount,(List<Node>)msg.obj,0,childHandler);
						if(childAdapter2!=null)
						{
							childAdapter2.setList((List<Node>)msg.obj);
							childAdapter2.notifyDataSetChanged();
						}
						
						if(playType==0){
							
							historyPlay(xNode);
						}
						currentListAction(1102);	
					} catch (Exception e) {
						e.printStackTrace();
					}
	
					break;
				case 1:
	
					Log.v("url", "net time out!");
	
					netErrorDialog(getString(R.string.ts_error_get_list_from_history_handler)+getString(R.string.conn_time_out));
	
					break;
				}
	
			}};
	
			if(isConnect(this))
		     {
		    	new Thread(){

	
					@Override
					public void run()
					{
						try {
							super.run();
							Node  parentNode=node;
							List<Node> list;
							Node node1=new Node();
							Message msg=new Message();
							list=new ArrayList<Node>();
							
							list=ItemOperate.getItemByCode(parentNode.getParentCode()); //得到当前节点的父节点
							int s=30;
							if(list.size()>0)
							{
								node1=list.get(0);
							} 
	
							if(node1.getFlag().equals("1")){
								
								
	
								// Page range for the stored page; for example, with 95 items and
								// showCount 3, showStart is 90 and showEnd is capped at 95 instead
								// of 120.
								showStart=showCount*s;
		
								if (node1.getCount() > (showCount+1) * s)
								{
								showEnd = (showCount+1) * s;
								}
								else
								{
								showEnd = node1.getCount();
								}
								Log.v("doding", ">"+node1.getCount()+">"+showStart+">"+showEnd);
								
								currentPlayingNode=node1;
								currentItemCount=node1.getCount();
	
								//父节点封装
								msg.obj=createNodeList(node1, showStart, showEnd);
							}else if(node1.getFlag().equals("2")){
								
								currentPlayingNode=node1;
								msg.obj=ItemOperate.getItemByParetCode(node1.getCode(), node1.getParentName());
								currentItemCount=((List<Node>)msg.obj).size();
							}
	
	                       msg.what=0;
	           
	                       historyHandler.sendMessage(msg);
				        
				        }catch (Exception e){
									e.printStackTrace();
									progressDialog.dismiss();
									// Any failure, including a lookup that yields no usable
									// parent, ends in message 1 and the history-timeout dialog.
									historyHandler.sendEmptyMessage(1);
						        
				        }
	
					}}.start();
					
		     }else{
		    	progressDialog.dismiss();
		    	netErrorDialog(getString(R.string.ts_error_get_list_from_history_fail)+getString(R.string.conn_time_out));
		    	
		     }
	}
	// more--->addViewFromServer
	public View getHistoryView()
	{
		List<Node> list = new ArrayList<Node>();
		RelativeLayout historyLayout = new RelativeLayout(this);
		historyLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		historyLayout.setId(106);
		ListView lv = new ListView(this);

		list.addAll(getHistoryData(20));
		
		lv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		lv.getDivider().setColorFilter(Color.rgb(200, 211, 175), PorterDuff.Mode.SRC);
		lv.setBackgroundColor(Color.rgb(237, 237, 238));
		lv.setCacheColorHint(Color.TRANSPARENT);

		ha = new HistoryAdapter(this, list);
		lv.setAdapter(ha);
		lv.setOnItemClickListener(new OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long itemId)
			{

				Node parentNode = (Node) ha.getItem(position);
				playHistoryNode(parentNode,0);

			}
		});

		if (list.size() <= 0)
		{
			showToast(getString(R.string.history_null),getApplicationContext(),Gravity.CENTER);
		}
		
		RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		adParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		RelativeLayout.LayoutParams lvParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lvParams.addRule(RelativeLayout.ABOVE, 102);

		historyLayout.addView(getAD(),adParams);
		historyLayout.addView(lv,lvParams);
		
		return historyLayout;

	}

	/**
	 * Replays a history node. A null path means a network item: its id is an absolute index, split
	 * into page and offset for getDataForHistory; for example, id 67 gives showCount 2 and offset
	 * 7. A path means a local file: if it still exists, playback resumes at the saved position
	 * with NextItem over its folder, and the current list opens. playType 0 starts playback, while
	 * 1 only prepares the list.
	 */
	public void playHistoryNode(Node parentNode,int playType)
	{
		
		if(parentNode.getPath()==null){

			Log.v("doding", "本地地址为空4net");
			
			int s=30;
			
			
			showCount=parentNode.getId()/s;
			
			int l=parentNode.getId()%s;

			getDataForHistory(parentNode, l,playType);
			// Set so the back key climbs the parents of the replayed item instead of popping
			// pushed views.
			backConnMode = true;

		}
		else
		{
			try
			{ 
				
				Log.v("doding", "本地播放历史");
					File file = new File(parentNode.getPath());
					if (file.exists())
					{
						setPlayParams("",parentNode.getPath(), 1, parentNode.getPosition());
						// History is rewritten at once, so this file becomes the newest entry.
						saveLocalHistory(file.getName().substring(0,file.getName().lastIndexOf(".")),file.getAbsolutePath(),getCurrentProgressPosition());
						nItem = new NextItem(initFileList(file.getParentFile().getAbsolutePath(),"file"), getIdInFileList(file.getAbsolutePath()),1,childHandler);
						if(playType==0){
							
							performPlay();
						}
						currentListAction(1102);
					}
					else
					{
						showToast(getString(R.string.file_inexist),getApplicationContext(), Gravity.CENTER);
					}
			

			}
			catch (Exception e)
			{
				e.printStackTrace();

			}

		}
	}

	/**
	 * Returns the 1-based position of path among its folder's subdirectories and .mp3 files, or 0
	 * when it is absent. For example, the second matching entry gives 2. The index only lines up
	 * with a list built from the same folder in the same order.
	 */
	public int getIdInFileList(String path)
	{
		File file = new File(path);

		File parentFile = new File(file.getParentFile().getAbsolutePath());

		File[] files = parentFile.listFiles(new FilenameFilter()
		{
			public boolean accept(File dir, String name)
			{
				File file = new File(dir.getAbsolutePath() + "/" + name);
				return file.isDirectory() || name.endsWith(".mp3");
			}
		});

		for (int i = 0; i < files.length; i++)
		{

			if (files[i].getName().equals(file.getName()))
			{
				return i + 1;
			}
		}
		return 0;
	}


	/**
	 * Plays a node from its saved position: the local file when it exists, otherwise its network
	 * URL. It then sends message 3 so the title shows the node's name.
	 */
	public void historyPlay(Node node)
	{
		
		 Message msg = new Message();
         msg.what = 3;
         if (pService == null)
         {
         	// Binding completes later through sc, so pService is set only after
         	// onServiceConnected.
         	connectionService();
         }
         File file = new File(node.getPath());
         if (file.exists())
         {
              	msg.obj = node.getName();
				url = node.getPath();
				setPlayParams("",node.getPath(),1,node.getPosition());
				Log.v("doding", "History play position>"+node.getPosition());
		        performPlay();

         }
         else
         {
        	        msg.obj = node.getName();
                	url = node.getURL();
                	setPlayParams(node.getURL(), "", 0,node.getPosition());
                	performPlay();

         }
        
         playerHandler.sendMessage(msg);		
		
	}

	// 搜索
	public void doSearch()
	{

		final EditText searchInput = (EditText) root.findViewById(344);
		if (isInputActive())
		{
			hideInput();
		}
		final String keyWordString = searchInput.getText().toString();
		if (!keyWordString.equals(""))
		{

			try
			{

				progressDialog = getProgressDialog(getString(R.string.connecting_message));
				progressDialog.show();


				Handler handler = new Handler()
				{

					@Override
					public void handleMessage(Message msg)
					{
						switch (msg.what)
						{
						case 0:
							progressDialog.dismiss();
							if (nodeList.size() > 0)
							{
								
								if(getOnlineLayout().findViewById(1099)!=null){
									
								((ViewGroup) getOnlineLayout())
								.removeView(root.findViewById(1099));
								}
								addViewFromServer("child", getOnlineLayout(),
										nodeList, null);
								searchInput.setText("");
								searchHistoryListRefresh();
								autoTextRefresh();
								break;

							}
							else
							{

								serachResultNullDialog();
								break;

							}
						case 1:
							progressDialog.dismiss();
							netErrorDialog(getString(R.string.error_connecte_to_server));
							break;

						}

					}
				};

				new Thread()
				{

					@Override
					public void run()
					{

						try
						{
							// 保存搜索历史记录
							saveSearchHistory(keyWordString);
							// 搜索关键字 分页信息
							nodeList = ItemOperate.getItemBySearch(
									keyWordString, 100, 2);
							handler.sendEmptyMessage(0);
						}
						catch (SocketTimeoutException e)
						{
							e.printStackTrace();
							Log.v("doding", "连接超时");
							handler.sendEmptyMessage(1);
						}
						catch (Exception e)
						{
							e.printStackTrace();
							handler.sendEmptyMessage(1);
						}

					}

				}.start();

			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			showToast(getString(R.string.not_null),this, Gravity.CENTER);

		}

	}

	/**
	 * Remembers the clicked item so that onKeyDown and performClick can save its position to
	 * history later.
	 */
	public void cacheCurrentNode(String name, String parentCode,
			int position,String code,int id)
	{
		currentNode = new Node();
		currentNode.setName(name);
		currentNode.setParentCode(parentCode);
		currentNode.setPosition(position);
		currentNode.setCode(code);
		currentNode.setId(id);
	}

	/**
	 * Builds a leaf list: a download bar (2034) with a whole-page download button, the list and
	 * the view from getAD(), with id id. Id -1 is the current-playing list served by
	 * childAdapter2; other ids serve browsing through childAdapter. With a parentNode the page
	 * buttons follow that node. Without one they follow currentPlayingNode's page count; for
	 * example, 95 items make 4 pages.
	 */
	public View getChildList(List<Node> list,int id,Node parentNode)
	{
		// Drops any earlier root child with the same id before building a new one.
		root.removeView(root.findViewById(id));
		RelativeLayout leafLayout = new RelativeLayout(this);
		leafLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		leafLayout.setId(id);
		if(parentNode!=null){
			
			setPlayList(true);
			turnPageInit(parentNode);
			
		}else{
		try
		{
		
			Node node=currentPlayingNode ; 
		    if (node != null)
			{

				int n = 30;
				turnPageInit(node);
				if (node.getFlag().equals("1"))
				{
					// 设置翻页按钮的状态
					int pageNum = 0;
					pageNum = node.getCount() / n;
					if (node.getCount() % n > 0)
					{

						pageNum++;
					}
					if (showCount == 0)
					{

						setPageState(false, true);
					}
					else if (showCount > 0 && showCount < pageNum)
					{

						setPageState(true, true);
					}
					else if (showCount == pageNum)
					{

						setPageState(true, false);
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		}
		
		RelativeLayout.LayoutParams lvParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lvParams.addRule(RelativeLayout.BELOW, 2034);
		lvParams.addRule(RelativeLayout.ABOVE, 102);
		ListView lv=new ListView(this);
		lv.getDivider().setColorFilter(Color.rgb(200, 211, 175), PorterDuff.Mode.SRC);
		lv.setBackgroundColor(Color.WHITE);
		lv.setCacheColorHint(Color.TRANSPARENT);
		
		RelativeLayout downloadLayout = new RelativeLayout(this);
		downloadLayout.setId(2034);
		downloadLayout.setBackgroundResource(R.drawable.full_page_download_background);
		RelativeLayout.LayoutParams downloadlayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,doScale(50));
		downloadlayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		Button download = new Button(this);
		RelativeLayout.LayoutParams downloadbutton = new RelativeLayout.LayoutParams(doScale(130),
				doScale(50));
		downloadbutton.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		download.setBackgroundResource(R.drawable.full_page_download_button);
		download.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				downloadpage();
				
			}
		});
		Log.v("doding", "coreList in getChildList size is"+coreList.size());
		if(id!=-1){
			childAdapter=new HomeListAdapter(this,list,1,handler);
			lv.setAdapter(childAdapter);
		}else{
			childAdapter2=new HomeListAdapter(this,list,1,handler);
			lv.setAdapter(childAdapter2);
		}
		
		lv.setOnItemClickListener(new OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long itemId)
			{
				
		
				// The clicked list becomes coreList, so NextItem and whole-page download work over
				// what the user played from.
				setCoreList(list);
				HomeListAdapter  hla = (HomeListAdapter) parent.getAdapter();
			
				final Node clickItem=(Node) hla.getItem(position);
				
				
				Message msg = new Message();
				if (clickItem.getState() == 4)
				{
					msg.obj = clickItem.getName();
				}
				else
				{
					msg.obj = clickItem.getName();
				}
				msg.what = 3;
				
				// The title update is sent only when playback is allowed.
				if(isWapsNoAd()||Versionflag)
				{
				 playerHandler.sendMessage(msg);
				}
				hla.notifyDataSetChanged();
				
				// Items in state 4 play from getPath() as a file (flag 1); all others stream
				// getURL() (flag 0). Both start at position 0 and save the item to history first.
				if (clickItem.getState() == 4)
				{
					
					Log.v("doding", "state 3");
					try
					{
						if (isWapsNoAd()||Versionflag)
						{
							cacheCurrentNode(clickItem.getName(),clickItem.getParentCode(),getCurrentProgressPosition(),clickItem.getCode(),clickItem.getId());	
							
							saveHistory(clickItem.getName(),clickItem.getParentCode(),getCurrentProgressPosition(),clickItem.getCode(),clickItem.getId());
							
							
							setPlayParams("", clickItem.getPath() , 1, 0);
							performPlay();
							new Thread()
							{
								@Override
								public void run()
								{
									try
									{
										// The click count is reported off the UI thread; only a
										// socket timeout is caught there.
										ItemOperate.updateClickNum(clickItem.getParentCode(),getImeiInfo(),getMacAddress());
									}
									catch (SocketTimeoutException e)
									{
										e.printStackTrace();
									}

								}
							}.start();
							nItem = new NextItem(FantasyNovelActivity.this,currentPlayingNode,
									showCount*30+position, showCount,getCoreList(),0,
									childHandler);

						}
						else
						{
							
							showToast("您的应用版本过于陈旧，导致无法正常使用，请进行更新操作。",FantasyNovelActivity.this,Gravity.CENTER_VERTICAL);
							

						}
					}
					catch (Exception e)
					{

						e.printStackTrace();
					}
				}
				else
				{
					try
					{
						if (isWapsNoAd()||Versionflag)
						{
							cacheCurrentNode(clickItem.getName(),
									clickItem.getParentCode(),
									getCurrentProgressPosition(),
									clickItem.getCode(),clickItem.getId());
							
							saveHistory(clickItem.getName(),
									clickItem.getParentCode(),
									getCurrentProgressPosition(),
									clickItem.getCode(),clickItem.getId());
							setPlayParams(clickItem.getURL(), "", 0, 0);
							performPlay();
							new Thread()
							{
								@Override
								public void run()
								{
									try
									{
										ItemOperate
												.updateClickNum(clickItem
														.getParentCode(),getImeiInfo(),getMacAddress());
									}
									catch (SocketTimeoutException e)
									{
										e.printStackTrace();
									}

								}
							}.start();
							
							// When a browsed book list is the source, the playing list takes over
							// its paging (node, page and range), so the current-list view and its
							// page buttons continue from the page the user was on.
							if (isPlayList())
							{
							currentPlayingNode = currentShowingNode;
							showCount = count;
							showStart=start;
							showEnd=end;
									
							}
							Log.v("doding", "play>"+showCount+">"+showStart+">"+showEnd);
	
							// Absolute index of the item; for example, row 5 on page 2 gives 65.
							nItem = new NextItem(FantasyNovelActivity.this,currentPlayingNode,showCount*30+position, showCount,getCoreList(),0,childHandler);

						}
						else
						{
							showToast("您的应用版本过于陈旧，导致无法正常使用，请进行更新操作。",FantasyNovelActivity.this,Gravity.CENTER_VERTICAL);
							
							final AlertDialog.Builder builder = new AlertDialog.Builder(context);
							builder.setTitle(context.getString(R.string.doding_tip))
							.setMessage("您的应用版本过于陈旧，导致无法正常使用。强烈建议您重新启动该应用，按弹出的更新提示升级产品，或者到应用市场，免费下载最新版。" )
							.setIcon(R.drawable.icon)
							.setPositiveButton("确定",
								new DialogInterface.OnClickListener()
								{
	
									public void onClick(DialogInterface dialog,int which)
									{
										UmengUpdateAgent.setOnDownloadListener(new UmengDownloadListener() {
							                @Override
							                public void OnDownloadEnd(int result) {
							                    Toast.makeText(FantasyNovelActivity.this, "download result : " + result,
							                            Toast.LENGTH_SHORT).show();
							                }
							            });
									}
	
								}).setNegativeButton("取消",
							     	new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog,
											int which)
									{
										dialog.dismiss();
										// Cancelling the update dialog sends handler message 0,
										// which clears Versionflag.
										handler.sendEmptyMessage(0);
										
									}
	
								});
							 AlertDialog ad = builder.create();
							 ad.show();
							
						}
						
					}
					catch (Exception e)
					{
						
						e.printStackTrace();
					}
				}
			}
		});
		// Scrolls to the row whose path or URL equals the playing url after layout; with no match
		// it stays at row 0.
		int k = 0;
		if (list.size() > 0)
		{
			for (int s = 0; s < list.size(); s++)
			{
				if (list.get(s).getPath().equals(url)||list.get(s).getURL().equals(url))
				{
					k = s;
					break;
				}
			}
		}
		final int sc = k;
		lv.post(new Runnable()
		{
			public void run()
			{

				lv.setSelection(sc);
			}
		});
		
		RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		downloadLayout.addView(download, downloadbutton);
		leafLayout.addView(downloadLayout,downloadlayoutParams);
		leafLayout.addView(getAD(),adParams);
		leafLayout.addView(lv,lvParams);
		
		
		return leafLayout;

	}

	// addViewFromServer--->home--->child
	public void addChildList(View child,View parentContainer)
	{	try{
		if(getListCount()<300){
	
			setListCount(300);
	
		}
		else
		{
	
			setListCount(getListCount() + 1);
		}
		Log.v("doding","add child view"+getListCount());
		child.setId(getListCount());
	
		RelativeLayout.LayoutParams homeListParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		homeListParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		((RelativeLayout) parentContainer).addView(child, homeListParams);
		}catch(Exception e){
			e.printStackTrace();
		}

	}

	// keyDown
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;

    	if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			try
			{
								
				Log.v("doding", "onKeyDown>"+backConnMode +"<>"+backConnString);
				
				
				
				if(root.findViewById(2035)!=null){
					
					if(root.findViewById(2035).findViewById(1102)==null){
						
						root.removeView(root.findViewById(2035));
						setListCount(getListCount() - 1);
						setPlayList(false);
						count=0;
						
					}else{
						
						if (isCurrentList()||backConnMode)
						{
							if(root.findViewById(2035)!=null){
								root.removeView(root.findViewById(2035));
							}
							
							((ViewGroup) getOnlineLayout()).removeView(getOnlineLayout().findViewById(1102));
							((ViewGroup) getOnlineLayout()).removeView(getOnlineLayout().findViewById(300));
								
								
							// 299 makes the reloaded list get id 300 from addChildList.
							setListCount(299);
							Node homeNode =new Node();
							
							// Each press replaces the code with its parent's code, so repeated
							// presses climb one level at a time until "00".
							backConnString = getParentCode(backConnString);
							 
							Log.v("doding", "Main-onKeyDown-currentCode" + backConnString);
							homeNode.setCode(backConnString);
							homeNode.setName("");
							if(backConnString.equals("00")){
								backConnMode = false;
								getListFromServer(homeNode,"home",getOnlineLayout());
							}else{
								
								getListFromServer(homeNode,"child",getOnlineLayout());
							}
							
						}else{
							if (getListCount() <= 300)
							{
								if (currentNode != null)
								{
									// Both network and local positions are saved before the exit
									// dialog, since the process may end there.
									saveHistory(currentNode.getName(),"" + currentNode.getParentCode(),getCurrentProgressPosition(),currentNode.getCode(),currentNode.getId());
								}
								if (currentPlayingNode != null
										&& currentPlayingNode.getCode().equals("local"))
								{
									saveLocalHistory(currentPlayingNode.getName(),
											currentPlayingNode.getPath(),
											getCurrentProgressPosition());
								}
								dialogBack("是否要退出程序?");
								
							}
							else
							{
								if (isPlayList())
								{
		
								    setPlayList(false);
									setPageState(false, false);
								}
								
								if(getOnlineLayout()!=null)
								{
								((ViewGroup) getOnlineLayout()).removeView(getOnlineLayout()
										.findViewById(getListCount()));
								}
								else
								{
								((ViewGroup) getOfflineLayout()).removeView(getOfflineLayout()
										.findViewById(getListCount()));	
								
								}
			
									
								setListCount(getListCount() - 1);
								
							}
							
						}
						
					}
					
				}else{
					
							if (isCurrentList()||backConnMode)
							{
								if(root.findViewById(2035)!=null){
									root.removeView(root.findViewById(2035));
								}
								
								((ViewGroup) getOnlineLayout()).removeView(getOnlineLayout().findViewById(1102));
								((ViewGroup) getOnlineLayout()).removeView(getOnlineLayout().findViewById(300));
									
									
								setListCount(299);
								Node homeNode =new Node();
								
								backConnString = getParentCode(backConnString);
								 
								Log.v("doding", "Main-onKeyDown-currentCode" + backConnString);
								homeNode.setCode(backConnString);
								homeNode.setName("");
								if(backConnString.equals("00")){
									backConnMode = false;
									getListFromServer(homeNode,"home",getOnlineLayout());
								}else{
									
									getListFromServer(homeNode,"child",getOnlineLayout());
								}
								
							}else{
								if (getListCount() <= 300)
								{
									if (currentNode != null)
									{
										saveHistory(currentNode.getName(),"" + currentNode.getParentCode(),getCurrentProgressPosition(),currentNode.getCode(),currentNode.getId());
									}
									if (currentPlayingNode != null
											&& currentPlayingNode.getCode().equals("local"))
									{
										saveLocalHistory(currentPlayingNode.getName(),
												currentPlayingNode.getPath(),
												getCurrentProgressPosition());
									}
									dialogBack("是否要退出程序?");
									
								}
								else
								{
									
									if (isPlayList())
									{
			
									    setPlayList(false);
										setPageState(false, false);
									}
									
									if(getOnlineLayout()!=null)
									{
									((ViewGroup) getOnlineLayout()).removeView(getOnlineLayout()
											.findViewById(getListCount()));
									}
									else
									{
									((ViewGroup) getOfflineLayout()).removeView(getOfflineLayout()
											.findViewById(getListCount()));	
									
									}
									setListCount(getListCount() - 1);							
								
								}
								
								
							}
				}

			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

		}
		else
		{
			if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)
			{
				Log.v("doding", "onKeyDown->MEDIA_PLAY_PAUSE");
				playAndPauseAction();
				return handled;

			}
			else if (keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS)
			{
				Log.v("doding", "onKeyDown->MEDIA_MEDIA_PREVIOUS");
				return handled;

			}
			else if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK)
			{
				Log.v("doding", "onKeyDown->MEDIA_HEADSETHOOK");
				playAndPauseAction();
				return handled;

			}
			else if (keyCode == KeyEvent.KEYCODE_MEDIA_NEXT)
			{
				Log.v("doding", "onKeyDown->MEDIA_MEDIA_NEXT");
				return handled;

			}
			else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP)
			{
				Log.v("doding", "onKeyDown->MEDIA_MEDIA_STOP");
				return handled;

			}
		}

		return false;
	}

	/**
	 * True when the child container (2035) holds the current-playing list (1102); page turning and
	 * page download use this to pick the playing counters and coreList.
	 */
	public boolean isCurrentList(){
		
		return root.findViewById(2035) != null
				&& root.findViewById(2035).findViewById(1102) != null;
	}


	/**
	 * Writes the title with a page counter: for a flag "1" node with 95 items on count 1 it shows
	 * "(2/4)", and for other nodes it appends "(1/1)".
	 */
	public void titlePageNumber(){
		
		try{
			
		if(currentShowingNode.getFlag().equals("1")){
			int pageCount=currentItemCount/30;
			if(currentItemCount%30>0){
				
				pageCount++;
			}
			
			topTitle.setText(currentShowingNode.getName()+"("+(count+1)+"/"+pageCount+")");
			
		}
		else{
			topTitle.setText(topTitle.getText()+"(1/1)");
		}
		}catch(Exception e){
			
			e.printStackTrace();
		}
	}
	/**
	 * Builds the player bar (2018): the title (1791), elapsed time (333), duration (334) and a
	 * seekbar (336) between them, then mode, previous-page, play, next-page and current-list
	 * buttons. It binds PlayerService at the end.
	 */
	public View createPlayControl()
	{

		rootPlayerLayout = new RelativeLayout(this);
		rootPlayerLayout.setId(2018);
		rootPlayerLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, doScale(125)));
		rootPlayerLayout.setBackgroundResource(R.drawable.player_bg);

		// upLayout
		RelativeLayout upLayout = new RelativeLayout(this);
		upLayout.setId(1795);
		upLayout.setPadding(doScale(15), 0, doScale(15), 0);
		RelativeLayout.LayoutParams upParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,doScale(70));

		upParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		currentName = new TextView(this);
		currentName.setId(1791);
		currentName.setGravity(Gravity.CENTER);
		currentName.setTextColor(Color.BLACK);
		currentName.setText("");
		RelativeLayout.LayoutParams nameParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, doScale(30));

		nameParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		upLayout.addView(currentName, nameParams);

		RelativeLayout.LayoutParams currentParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		currentText = new TextView(this);
		currentText.setId(333);
		currentText.setLayoutParams(currentParams);
		currentText.setGravity(Gravity.CENTER);
		currentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, currentText.getTextSize()-4);
		currentText.setText("00:00");
		currentText.setTextColor(Color.BLACK);
		currentText.setGravity(Gravity.CENTER);
		
		currentParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		currentParams.addRule(RelativeLayout.BELOW, 1791);
		currentParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		upLayout.addView(currentText, currentParams);

		RelativeLayout.LayoutParams durationParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		durationText = new TextView(this);
		durationText.setId(334);
		durationText.setTextSize(TypedValue.COMPLEX_UNIT_PX, durationText.getTextSize()-4);
		durationText.setLayoutParams(durationParams);
		durationParams.addRule(RelativeLayout.BELOW, 1791);
		durationParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		durationParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		durationText.setText("00:00");
		durationText.setTextColor(Color.BLACK);
		durationText.setGravity(Gravity.CENTER);
		upLayout.addView(durationText, durationParams);

		RelativeLayout.LayoutParams barParams = new RelativeLayout.LayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		barParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		barParams.addRule(RelativeLayout.BELOW, 1791);
		barParams.addRule(RelativeLayout.RIGHT_OF, 333);
		barParams.addRule(RelativeLayout.LEFT_OF, 334);

		sBar = (SeekBar) View.inflate(this, R.layout.seekbar_xml, null);
		sBar.setId(336);
		sBar.setLayoutParams(barParams);
		
		// Progress runs from 0 to 500; seekbarAction and getCurrentProgressPosition both scale it
		// by duration / 500.
		sBar.setMax(500);
		sBar.setOnSeekBarChangeListener(seekbarAction());

		upLayout.addView(sBar, barParams);

		//controlLayout

		LinearLayout controlLayout = new LinearLayout(this);
		controlLayout.setOrientation(LinearLayout.HORIZONTAL);


		RelativeLayout.LayoutParams controlParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, doScale(50));

		controlParams.addRule(RelativeLayout.BELOW, 1795);
		controlParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

		LinearLayout.LayoutParams playParams = new LinearLayout.LayoutParams(
				doScale(48), doScale(50));
		playParams.setMargins(doScale(10), 0, doScale(10), 0);

	
		playOrWaitButton = new Button(this);
		playOrWaitButton.setBackgroundResource(R.drawable.play);

		playOrWaitButton.setLayoutParams(playParams);
		
		playOrWaitButton.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				
				if (isWapsNoAd()||Versionflag)

				{
					playAndPauseAction();

				}
				else
				{
					showToast("您的应用版本过于陈旧，导致无法正常使用，请进行更新操作。",FantasyNovelActivity.this,Gravity.CENTER_VERTICAL);
				}
			}

		});

		LinearLayout.LayoutParams direcParams = new LinearLayout.LayoutParams(doScale(62), doScale(50));
		direcParams.setMargins(doScale(10), 0, doScale(10), 0);
		
		pButton = new Button(this);
		pButton.setBackgroundResource(R.drawable.pre);
		pButton.setLayoutParams(direcParams);
		// Previous and next turn list pages, not tracks.
		pButton.setOnClickListener(prePageAction());
		
		nButton = new Button(this);
		nButton.setBackgroundResource(R.drawable.next);
		nButton.setOnClickListener(nextPageAction());
		nButton.setLayoutParams(direcParams);

		
		setPageState(true, true);
		
		LinearLayout.LayoutParams modeParams = new LinearLayout.LayoutParams(doScale(48), doScale(50));
		modeParams.setMargins(doScale(10), 0, doScale(10), 0);
		
		final Button mode=new Button(this);
		// The mode button's look follows getLoopPlaySetting; each tap flips the "check_box"
		// preference, which defaults to true (continuous), and commits it.
		if(getLoopPlaySetting()){
			mode.setBackgroundResource(R.drawable.mode_continue);	
	
		}else{
			
			mode.setBackgroundResource(R.drawable.mode_single);
	
		}
		mode.setLayoutParams(modeParams);
		mode.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				
	            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(FantasyNovelActivity.this);
	
	            boolean value = sharedPreferences.getBoolean("check_box",true);
	            SharedPreferences.Editor prefsPrivateEditor=sharedPreferences.edit();     
	            if(value){
	            	
	    			showToast2("单个播放");
					mode.setBackgroundResource(R.drawable.mode_single);
		            prefsPrivateEditor.putBoolean("check_box",false);
	            }else{
	            	
	    			showToast2("连续播放");
					mode.setBackgroundResource(R.drawable.mode_continue);
		            prefsPrivateEditor.putBoolean("check_box",true);
	            }
	            prefsPrivateEditor.commit();
	
			}

		});
		
		
		Button currList = new Button(this);
		LinearLayout.LayoutParams currParams = new LinearLayout.LayoutParams(doScale(48), doScale(50));
		currParams.setMargins(doScale(10), 0, doScale(10), 0);
		currList.setLayoutParams(currParams);
		currList.setBackgroundResource(R.drawable.show_curr_selector);
		currList.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showToast2("当前列表");
				try
				{ 
					
					// With a source chosen, the current list opens. Otherwise the newest history
					// entry is prepared with playType 1, which rebuilds its list without starting
					// playback.
					if (url != null && !url.equals("")){
						
						currentListAction(1102);
					}
					else
					{
							
						if(getHistoryData(1).size()>0){
							
							Node hNode = getHistoryData(1).get(0);
							
							if (hNode.getPath()!=null&&!hNode.getPath().equals(""))
							{
								hNode.setCode("local");
							}
							else
							{
								hNode.setCode("net");
							}
							currentPlayingNode=hNode;
							playHistoryNode(hNode,1);
							
						}else{
							
							showToast("您还未选择听任意一本书", FantasyNovelActivity.this, -1);

						}

					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});
		

		controlLayout.addView(mode);
		controlLayout.addView(pButton);
		controlLayout.addView(playOrWaitButton);
		controlLayout.addView(nButton);
		controlLayout.addView(currList);


		rootPlayerLayout.addView(upLayout, upParams);
		rootPlayerLayout.addView(controlLayout, controlParams);

		// Binds the player before any list is shown, so pService is usually set by the time the
		// user taps an item.
		connectionService();
		return rootPlayerLayout;
	}

	
	/**
	 * Page-button state for a node: none outside list mode, none for flag "2" or for 30 items or
	 * fewer, and only next for larger books.
	 */
	public void turnPageInit(Node currrNode){
		
		try
		{


			if (!isPlayList)
			{
				setPageState(false, false);
			}else{
				
				 if(currrNode.getFlag().equals("2")){
					setPageState(false, false);
				 }else if(currrNode.getCount()<=30){
					 	setPageState(false, false);
				
				  }else if(currrNode.getCount()>30){
		        	 setPageState(false, true);
	        	 
		         }
		      }
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
	}
	public void setPageState(boolean pre, boolean next)
	{
	}

	/**
	 * Marks playback as started (clickFlag 1, pause icon) and plays the source that setPlayParams
	 * stored.
	 */
	public void performPlay()
	{

		setClickFlag(1);
		playOrWaitButton.setBackgroundResource(R.drawable.pause);
		Log.v("doding", "PerformPlay at>" + startPoint);
		Play(url, flag, startPoint);
	}
	
	/**
	 * Shows the list of what is playing. A "local" node opens the offline panel on its folder, on
	 * the SD-card tab when the file is outside the download directory. A network node opens an
	 * empty online panel and a new child container holding a view numbered viewId. For flag "2"
	 * the view shows coreList; for flag "1" it shows the page containing nItem's index. Message 5
	 * then refreshes the adapters.
	 */
	public void currentListAction(final int viewId)
	{
		
		try
		{
			
			Log.v("doding", "currentListAction"+(currentPlayingNode != null ? currentPlayingNode.getCode() : null));
					if (currentPlayingNode != null)
					{
						backConnMode = true;
						// The back key will climb from the playing node's code.
						backConnString = currentPlayingNode.getCode();

						if (currentPlayingNode.getCode().equals("local"))
						{
							try
							{
								if (isSdAvailable())
								{
									
									String path = currentPlayingNode.getPath();
									File file =new File(path);
									
									if (path.startsWith(AppConf.LOCAL_FILE))
									{
										offlineButtonAction(file.getParent());
										
									}
									else
									{	
										// offlineButtonAction lists the folder in "doding" mode
										// first; the tab highlight and the listing are then
										// switched to SD-card "file" mode.
										offlineButtonAction(file.getParent());
										offlineMenuChange(2031);
										addFileView(file.getParent(), getOfflineLayout(),
												"file");
									}
								}
								else
								{
									sdErrorDialog(getString(R.string.sd_error));
								}

							}
							catch (Exception e)
							{
								e.printStackTrace();
							}

						}
						else
						{
							onlineButtonAction(1);
							onlineMenuChange(2028);
							backConnMode = true;
							if(root.findViewById(2035)!=null){
								root.removeView(root.findViewById(2035));
							}
							


							RelativeLayout.LayoutParams cParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
							RelativeLayout coreLayout = new RelativeLayout(this);
							coreLayout.setBackgroundColor(Color.WHITE);
							
							coreLayout.setId(viewId);
							RelativeLayout.LayoutParams listParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
							
							List<Node> currList=new ArrayList<Node>();
							int pageId;
							if(currentPlayingNode!=null)
							{
								if(currentPlayingNode.getFlag().equals("2"))
								{
									Log.v("doding", "Main-currentListAction-Node flag2>" + currentPlayingNode.getFlag());

									if(getCoreList().size()==0){
										
										showToast("暂无播放内容，快去听书",this,Gravity.CENTER);
									}
									coreLayout.addView(getChildList(getCoreList(),-1,null), listParams);
									((ViewGroup) getChildContainer()).addView(coreLayout, cParams);
									
								}
								else if (currentPlayingNode.getFlag().equals("1"))
								{
									Log.v("doding", "Main-currentListAction-Node flag1>" + currentPlayingNode.getFlag());
									// Page of the playing item; for example, index 67 gives page 2
									// and range 60 to 90, with the end capped at the book size, so
									// 75 items end at 75.
									pageId = nItem.getId() / 30;
									showStart = pageId * 30;
									showEnd = (pageId + 1) * 30;
									if (showEnd > currentPlayingNode.getCount())
									{
										
										showEnd = currentPlayingNode.getCount();
									}
									showCount = pageId;
									currList= createNodeList(currentPlayingNode, showStart,showEnd);
									setCoreList(currList);

									if(currList.size()==0){
										
										showToast("暂无播放内容，快去听书",this,Gravity.CENTER);
									}
									coreLayout.addView(getChildList(currList,-1,null), listParams);			
									((ViewGroup) getChildContainer()).addView(coreLayout, cParams);	
									

								}
								else
								{
									showToast("暂无播放内容，快去听书",this,Gravity.CENTER);
									

								}

							}
							childHandler.sendEmptyMessage(5);
						}
					}
					else
					{
						showToast("暂无播放内容，快去听书",this,Gravity.CENTER);
						

					}
		

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public View.OnClickListener prePageAction()
	{
		return new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{

				getPrePage();
			}
		};

	}
	
	/**
	 * Moves back one page in the current list (showCount range, coreList, childAdapter2) or in the
	 * browsed book (count range, corepageList, childAdapter). For example, with 95 items,
	 * showCount 2 becomes 1 with range 30 to 60 and the toast "第2页". From page 0 the index drops
	 * to -1; the start is then at or below 0, so it clamps back to page 0 with range 0 to 30.
	 */
	public void getPrePage()
	{
		if (isCurrentList())
		{

			if (currentPlayingNode.getFlag().equals("1"))
			{
				Log.v("doding", "pre count" + showCount);
				int pagNumber=30;
				showCount-- ;
				showStart = showCount  * pagNumber;
				Log.v("doding", "1start>" + start + "<count>" + count + "showStart" + showStart + "<showCount>" + showCount);
				showEnd = (showCount  +1)* pagNumber;
				if (showStart < currentPlayingNode.getCount())
				{
					List<Node> currentNodes = new ArrayList<Node>();
					if (showStart <= 0)
					{
						showEnd = Math.min(pagNumber, currentPlayingNode.getCount());
						showStart = 0;
						showCount = 0;
						showToast2("第一页");	

					}
					else
					{

						showToast2("第" + (showCount + 1) + "页");
					}

					currentNodes = createNodeList(currentPlayingNode, showStart,showEnd);
					setCoreList(currentNodes);
	
					if (childAdapter2 != null)
					{
						childAdapter2.setList(currentNodes);
						childAdapter2.notifyDataSetChanged();
	
					}
				}
			}
			else
			{

				showToast2("第一页");
			}
			Log.v("doding", "1start>" + start + "<count>" + count + "showStart" + showStart + "<showCount>" + showCount);

		}
		else if (isPlayList())
		{
			if (currentShowingNode.getFlag().equals("1"))
			{
				Log.v("doding", "pre scount" + count);
				int pagNumber=30;
				count--;
				start = count * pagNumber ;
				end = (count +1) * pagNumber;
				if (start < currentShowingNode.getCount())
				{
					
					List<Node> currentNodes = new ArrayList<Node>();
					if (start <= 0)
					{
						end = Math.min(pagNumber, currentShowingNode.getCount());
						start = 0;
						count = 0;
						showToast2("第一页");

					}
					else
					{
						showToast2("第" + (count + 1) + "页");
					}

					currentNodes = createNodeList(currentShowingNode, start,end);

					setCorepageList(currentNodes);

					if (childAdapter != null)
					{
						childAdapter.setList(currentNodes);
						childAdapter.notifyDataSetChanged();

					}
				}
			}
			else
			{

				showToast2("第一页");

			}

			Log.v("doding", "2start>" + start + "<count>" + count + "showStart" + showStart + "<showCount>" + showCount);
	
		}
		else
		{
			showToast2("无翻页");

		}
		Log.v("doding", "3start>" + start + "<count>" + count + "showStart" + showStart + "<showCount>" + showCount);
	}

	public View.OnClickListener nextPageAction()
	{
		return new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				getNextPage();
			}

		};
	}
	
	/**
	 * Moves forward one page in the same two modes. For example, with 95 items, showCount 2
	 * becomes 3 with range 90 to 95 and the toast "最后页". From page 3 the start would be 120, which
	 * is not below 95, so the index is put back and nothing changes.
	 */
	public void getNextPage()
	{
		if (isCurrentList())
		{
			if (currentPlayingNode.getFlag().equals("1"))
			{
				Log.v("doding", "next countPage" + showCount);
				int pagNumber=30;
				showCount++;
				showStart = showCount * pagNumber;
				showEnd = (showCount  +1)* pagNumber;
				if (showStart < currentPlayingNode.getCount())
				{
					List<Node> currentNodes = new ArrayList<Node>();

					if (currentPlayingNode.getCount()<= showEnd)
					{
						showEnd = currentPlayingNode.getCount();

						showToast2("最后页");
					}
					else
					{
						showToast2("第" + (showCount + 1) + "页");
					}

					currentNodes  = createNodeList(currentPlayingNode, showStart,showEnd);

					setCoreList(currentNodes);

					if (childAdapter2 != null)
					{
						childAdapter2.setList(currentNodes);
						childAdapter2.notifyDataSetChanged();

					}
				}
				else
				{
					showCount--;
				}
			}
			else
			{

				showToast2("最后页");
			}
			Log.v("doding", "4start>" + start + "<count>" + count + "showStart" + showStart + "<showCount>" + showCount);

		}
		else if (isPlayList())
		{
			if (currentShowingNode.getFlag().equals("1"))
			{

				Log.v("doding", "next scountPage" + count);
				int pagNumber=30;
				count++;
				start = count * pagNumber;
				end = (count+1) * pagNumber;
				if (start < currentShowingNode.getCount())
				{
					List<Node> currentNodes = new ArrayList<Node>();

					if (currentShowingNode.getCount()<= end)
					{
						end = currentShowingNode.getCount();

						showToast2("最后页");
					}
					else
					{
						showToast2("第" + (count + 1) + "页");
					}

					currentNodes  = createNodeList(currentShowingNode, start,end);

					setCorepageList(currentNodes);

					if (childAdapter != null)
					{
						childAdapter.setList(currentNodes);
						childAdapter.notifyDataSetChanged();

					}
				}
				else
				{
					count--;
				}
			}
			else
			{

				showToast2("最后页");
			}
			Log.v("doding", "5start>" + start + "<count>" + count + "showStart" + showStart + "<showCount>" + showCount);
		}
		else
		{
			showToast2("无翻页");
		}
		Log.v("doding", "6start>" + start + "<count>" + count + "showStart" + showStart + "<showCount>" + showCount);

	}

	/**
	 * Keeps the last progress only while the service is playing. On release it shows "加载中" and
	 * seeks to duration * progress / 500; for example, a duration of 600000 at progress 250 seeks
	 * to 300000.
	 */
	public SeekBar.OnSeekBarChangeListener seekbarAction()
	{
		return new SeekBar.OnSeekBarChangeListener()
		{

			long progressValue;

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser)
			{
				if (pService != null && pService.isPlayer())
				{
					progressValue = progress;
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
				if (pService != null && pService.isPlayer())
				{
					currentText.setText("加载中");
					pService.setIsSeeking(true);
					long duration = (long) pService.mediaPlayer.getDuration();
					long position = progressValue;
					long seekTo = (duration * position) / 500;
					pService.SeekTo(seekTo);
				}
			}
		};
	}

	/**
	 * Toggles playback after first saving the cached network item and any local item to history
	 * with the current position. From the stopped state, a paused service gets Pause() rather than
	 * a restart, and otherwise the stored source is played from startPoint. From the playing state
	 * it pauses and shows the play icon.
	 */
	public void performClick()
	{
		try
		{ 
			
			if(currentNode!=null){
			saveHistory(currentNode.getName(),"" + currentNode.getParentCode(),getCurrentProgressPosition(),currentNode.getCode(),currentNode.getId());
			}
			if (currentPlayingNode != null && currentPlayingNode.getCode().equals("local"))
			{
				saveLocalHistory(currentPlayingNode.getName(),
						currentPlayingNode.getPath(),
						getCurrentProgressPosition());
			}
			if (getClickFlag() == 0)
			{
				setClickFlag(1);
				playOrWaitButton.setBackgroundResource(R.drawable.pause);
				Boolean isB = false;
				isB = pService.isPause();
				System.out.println(" performClick isB :"+isB);
				if (isB)
				{
					showToast2("播放");
					Pause();
					System.out.println(" performClick Pause :");
				}
				else
				{	
					showToast2("播放");
					System.out.println(" performClick Stop :");
					Play(url, flag, startPoint);
				}
			}
			else
			{
				showToast2("暂停");
				
				if (pService != null)
				{
					Pause();
				}
				setClickFlag(0);
				playOrWaitButton.setBackgroundResource(R.drawable.play);
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	// ------------------播放相关方法---------------------------------------------------------------------------------------------
	private void Play(String url, int flag, int startPoint)
	{
			
			if (!url.equals(""))
			{
				pService.SetSeekBar(sBar);
				pService.setTvStatus(currentText);
				pService.setTvAll(durationText);
				pService.setContext(FantasyNovelActivity.this);
				pService.playUrl(url, flag, startPoint);
			}		
	}
	private void Pause()
	{
		if (pService != null)
		{
			pService.pause();
		}
		System.out.println(" getCurrentProgressPosition : "+getCurrentProgressPosition());
		
	}

	/**
	 * Converts the seekbar back to a media position: progress * duration / 500. The long multiply
	 * avoids int overflow; for example, 500 * 5000000 is 2500000000, above the int maximum.
	 */
	public int getCurrentProgressPosition()
	{
		Log.v("doding", "Progress Bar value>" + sBar.getProgress());
		return (int) ((long) sBar.getProgress() * pService.getMediaDuration() / 500);


	}

	/**
	 * Binds PlayerService by its action; the service object arrives in sc.onServiceConnected.
	 */
	private void connectionService()
	{
		 Intent intent = new Intent("com.obvizo.tingshumi.fantasy.service.PlayerService");
		 bindService(intent, sc, BIND_AUTO_CREATE);

	}

	/**
	 * flag 0 takes url as the source and any other flag takes the path. The parameter fileLocation
	 * shadows the static field of the same name, which stays unchanged.
	 */
	public void setPlayParams(String url, String fileLocation, int flag,int startPoint)
	{

		if(flag==0){
			
			
			FantasyNovelActivity.url = url;
		}else{
			
			
			FantasyNovelActivity.url = fileLocation;
		}
		this.flag = flag;
		this.startPoint = startPoint;

	}

	/**
	 * Connection for PlayerService; its binder hands out the service object directly, and a
	 * disconnect clears pService.
	 */
	private ServiceConnection sc = new ServiceConnection()
	{
		public void onServiceDisconnected(ComponentName name)
		{
			pService = null;
		}

		public void onServiceConnected(ComponentName name, IBinder service)
		{
			pService = ((PlayerService.MyBinder) service).getService();
		}
	};
	//----------------生命周期方法-----------------------------------------------------------------------------------------------------

	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Rebinds the download service on every resume and pairs MobclickAgent.onResume with the
	 * onPause call above.
	 */
	@Override
	protected void onResume()
	{

		super.onResume();

		Intent intent = new Intent(SERVICE_ACTION);

		System.out.println("dd is onresume");
		bindService(intent, sConnect,
				Context.BIND_AUTO_CREATE);
		MobclickAgent.onResume(this);
	}

	/**
	 * Stops and unbinds the player, stops and unbinds the download service, stops listening to
	 * call state, unregisters the receivers and calls Dao.StopAll. Only RemoteException is caught,
	 * and super.onDestroy runs after the try.
	 */
	@Override
	protected void onDestroy()
	{
	try
	{
		if (pService != null)
		{
			pService.stop();
			pService.stopSelf();
			unbindService(sc);
		}
		if(downService!=null){
			downService.Stop();
		}
		unbindService(sConnect);
		downService=null;
		if (teleListener != null)
		{
			((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(teleListener, PhoneStateListener.LISTEN_NONE);
		}
		unbindCallInBroadcastReceiver();
		
		unbindDownBroadcastReceiver();
		
		unbindTimeTickReceiver();
		unbindPlayerServiceReceiver();
		
		Dao dao = new Dao(this);
		dao.StopAll();
		Log.v("Destory", ">>doding is destoryed");

	}
	catch (RemoteException e)
	{
		e.printStackTrace();
	}
		super.onDestroy();

	}
	public void unbindPlayerServiceReceiver(){
		   this.unregisterReceiver(playerReceiver);
	}
	public void unbindCallInBroadcastReceiver(){
	   if (callInBroadcastReceiver != null)
	   {
		   this.unregisterReceiver(callInBroadcastReceiver);
	   }
	}
	public void unbindTimeTickReceiver(){

	   this.unregisterReceiver(timeReceiver);
	}
	public void unbindDownBroadcastReceiver() {
		this.unregisterReceiver(downBroadcastReceiver);
	}
	/**
	 * @param clickFlag
	 *            the clickFlag to set
	 */
	public void setClickFlag(int clickFlag)
	{
		this.clickFlag = clickFlag;
	}

	/**
	 * @return the clickFlag
	 */
	public int getClickFlag()
	{
		return clickFlag;
	}


	// menu 菜单项item 操作汇总
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onPrepareOptionsMenu(menu);
		menu.clear();
		System.out.println("整页下载--->"+isCurrentList());
		menu.add(Menu.NONE, 2, Menu.NONE, "整页下载");
		menu.add(Menu.NONE, 3, Menu.NONE, "播放历史");
		menu.add(Menu.NONE, 4, Menu.NONE, "下载队列");
		menu.add(Menu.NONE, 5, Menu.NONE, "网络设置");
		menu.add(Menu.NONE, 6, Menu.NONE, "退出程序");
		
		menu.findItem(2).setIcon(R.drawable.menu_down);
		menu.findItem(3).setIcon(R.drawable.menu_history);
		menu.findItem(4).setIcon(R.drawable.menu_queue);
		menu.findItem(5).setIcon(R.drawable.menu_net_set);
		menu.findItem(6).setIcon(R.drawable.menu_back);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case 2:
			downloadpage();
			break;
		case 3:

			Intent intent = new Intent(this,  HistoryList.class);
			startActivity(intent);
			break;
		case 4:
			showDownloadQueue();
			break;
		case 5:
			startActivity(new Intent("android.settings.WIRELESS_SETTINGS"));
			break;
		case 6:
			dialogBack("是否要退出程序");
			break;
		case 7:
			shareToSNS();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Offers whole-page download of coreList when the current list is open, or of corepageList in
	 * browse list mode; otherwise it shows a toast. Playback permission (isWapsNoAd or
	 * Versionflag) is checked first.
	 */
	public void downloadpage()
	{	
		if (isWapsNoAd()||Versionflag)
		{
					
				if (isCurrentList())
				{
					if (getCoreList() != null && getCoreList().size() > 0)
					{
			
						downPageDialog(getCoreList(),childHandler);
									
							Log.v("doding", "" + getCoreList());
					}
				}
				else if (isPlayList)
					
				{
					if (getCorepageList() != null && getCorepageList().size() > 0)
					{
			
						downPageDialog(getCorepageList(),childHandler);
							
					}
			
				}
				else
				{
					showToast(getString(R.string.can_not_download),getApplicationContext(), Gravity.CENTER);
				}
		
	
	}else{
			showToast("您的应用版本过于陈旧，导致无法正常使用，请进行更新操作。",this,Gravity.CENTER_VERTICAL);

		}
		
	}

	/**
	 * Same source choice as downloadpage, without the version check, and it hands the list to
	 * downPageThread instead of the dialog.
	 */
	public void downloadpage2()
	{

		if (isCurrentList())
		{
			if (getCoreList() != null && getCoreList().size() > 0)
			{
	
			    downPageThread(getCoreList(),childHandler);		
				
					Log.v("doding", "" + getCoreList());
			}
		}
		else if (isPlayList)
			
		{
			if (getCorepageList() != null && getCorepageList().size() > 0)
			{
	
				downPageThread(getCorepageList(),childHandler);
					
			}
	
		}
		else
		{
			showToast(getString(R.string.can_not_download),getApplicationContext(), Gravity.CENTER);
		}

	}

	/**
	 * Replaces the list that the current-list view, page download and NextItem work over; it logs
	 * the new size.
	 */
	public void setCoreList(List<Node> coreList)
	{
		Log.v("doding", "NodeList is inited ,size is" + coreList.size());
		this.coreList = coreList;
	}



	public List<Node> getCoreList()
	{
		
		return  coreList;

	}


	public List<Node> getCorepageList()
	{
		return  corepageList;

	}
	
	public void setCorepageList(List<Node> corepageList)
	{
		this.corepageList=corepageList;

	}
	/**
	 * Shows the stopped state: play icon, clickFlag 0 and "停止" in the elapsed-time label.
	 */
	public void PlayOrWaitButtonPause()
	{
		playOrWaitButton.setBackgroundResource(R.drawable.play);
		clickFlag = 0;
		currentText.setText("停止");
	}

	/**
	 * Toggles the chosen source through performClick. With no source yet, it plays the newest
	 * history entry (playType 0), marking it "local" or "net" by its path; with no history it
	 * shows a toast. Everything is gated by isWapsNoAd() or Versionflag.
	 */
	public void playAndPauseAction()
	{
		if (isWapsNoAd()||Versionflag)
		{
	if (!playflag){
				
				
				playflag = true;
			
			}
			else if (playflag){
				
				playflag = false;
			
			}
				try
				{
					if (url != null && !url.equals(""))
					{

						performClick();

					}
					else
					{ 
						if(getHistoryData(1).size()>0){
							
							showToast("正在播放上一次记录",this, -1);
							
							Node hNode = getHistoryData(1).get(0);
							
							if (hNode.getPath()!=null&&!hNode.getPath().equals(""))
							{
								hNode.setCode("local");
							}
							else
							{
								hNode.setCode("net");
							}
							currentPlayingNode=hNode;
							
							playHistoryNode(hNode,0);
							
							
						}else{
							
							showToast("您还未选择听任意一本书",this, -1);

						}
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

		}
		else
			
		{
			
			showToast("您的应用版本过于陈旧，导致无法正常使用，请进行更新操作。",this,Gravity.CENTER_VERTICAL);
		}

	}

	/**
	 * Getter and setter both log each access of listCount.
	 */
	public int getListCount() {
		Log.v("doding", "getListCount->"+listCount);
		return listCount;
	}

	public void setListCount(int listCount) {
		this.listCount = listCount;
		
		Log.v("doding", "setListCount->"+listCount);
	}

	/**
	 * True while a playable book or leaf list is shown for browsing; it selects the browse
	 * counters for page turning and corepageList for page download.
	 */
	public boolean isPlayList=false;
	

	public boolean isPlayList() {
	return isPlayList;
	}

	public void setPlayList(boolean isPlayList) {
		Log.v("doding", "setPlayList---->"+isPlayList);
		this.isPlayList = isPlayList;
	}

}
