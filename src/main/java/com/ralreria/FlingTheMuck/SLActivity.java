/*
 * Bridges Unity scripts to the Scoreloop service. Unity calls the static methods, and each one
 * posts work to the UI thread, builds a Scoreloop controller with an observer and starts a
 * request. The observer then reports the outcome to a Unity game object through CallBack, whose
 * targets must first be registered per CallBackType with SetCallBack. initScoreLoop must run
 * first: it stores the activity that every method except setLogin posts to, and it creates the
 * shared Client. List results are strings whose fields are joined by "delim" and whose records
 * each end with "|". getToSStatus and getUserData block until the UI thread has filled a static
 * field, then return that field.
 */
package com.ralreria.FlingTheMuck;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.scoreloop.client.android.core.controller.AchievementsController;
import com.scoreloop.client.android.core.controller.RequestController;
import com.scoreloop.client.android.core.controller.RequestControllerObserver;
import com.scoreloop.client.android.core.controller.ScoreController;
import com.scoreloop.client.android.core.controller.ScoresController;
import com.scoreloop.client.android.core.controller.TermsOfServiceController;
import com.scoreloop.client.android.core.controller.TermsOfServiceControllerObserver;
import com.scoreloop.client.android.core.controller.UserController;
import com.scoreloop.client.android.core.model.Achievement;
import com.scoreloop.client.android.core.model.Client;
import com.scoreloop.client.android.core.model.Range;
import com.scoreloop.client.android.core.model.Score;
import com.scoreloop.client.android.core.model.ScoreFormatter;
import com.scoreloop.client.android.core.model.Session;
import com.scoreloop.client.android.core.model.TermsOfService;
import com.scoreloop.client.android.core.model.User;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * Unity player activity that exposes Scoreloop leaderboards, achievements,
 * login and terms of service to Unity scripts through static methods.
 */
public class SLActivity extends UnityPlayerActivity {

	//Shared state used by the static plug-in methods; results are reported back to Unity via CallBack.
	public static String[] GameobjectNames = new String[12];
	
	/**
	 * Both arrays have twelve slots, one per CallBackType value from 0 to 11, and each slot is
	 * filled by SetCallBack.
	 */
	public static String[] MethodNames = new String[12];
	
	public static Client client = null;
	public static Activity act = null;
	/**
	 * Holds the controller from the latest successful loadHighScores response, and getHighScores
	 * reads its scores list.
	 */
	public static ScoresController sc = null;
	/**
	 * Replaced by the responding controller on each successful loadAchievements or
	 * unlockAchievement.
	 */
	public static AchievementsController ac = null;
	/**
	 * Cleared at the start of every loadHighScores run.
	 */
	public static boolean leadeboardsInitialized = false;
	public static boolean achievementsInitialized = false;
	/**
	 * Written by the UI-thread task in getToSStatus and returned once that task finishes.
	 */
	public static boolean tosStatus = false;
	/**
	 * Written by the UI-thread task in getUserData.
	 */
	public static String name="";
	 
	/**
	 * Reset to false at the start of every setLogin call.
	 */
	public static boolean cantChange = false;
	public static boolean achieved = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
    {
		Log.d("Unity", "------------------Activity On Create Called");
        super.onCreate(savedInstanceState);
    }
	
	//establish the possible callback types
	public static enum CallBackType
	{
		/**
		 * Each value is the index into GameobjectNames and MethodNames, and it equals the
		 * constant's ordinal.
		 */
		GetAchievementsSuccess(0), GetAchievementsFailure(1), AcceptTos(2), DeclineToS(3), AchievementEarnedSuccess(4), AchievementEarnedFailure(5),
		SetLoginSuccess(6), SetLoginFailure(7), GetHighScoresSuccess(8), GetHighScoresFailure(9), SubmitScoreSuccess(10), SubmitScoreFailure(11);
		int value;
		private CallBackType(int v)
		{
			value = v;
		}
	};
	
	/**
	 * e is the raw index, for example 8 for GetHighScoresSuccess. Calling again with the same
	 * index overwrites the earlier target, and an index outside 0 to 11 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static void SetCallBack(int e, String GameObjectName, String MethodName)
	{
		GameobjectNames[e] = GameObjectName;
		MethodNames[e] = MethodName;
	}
	
	/**
	 * Looks up the target by the type's value, so SubmitScoreSuccess goes to the object and method
	 * stored in slot 10.
	 */
	public static void CallBack(CallBackType t, String message)
	{
		UnityPlayer.UnitySendMessage(GameobjectNames[t.value], MethodNames[t.value], message);
	}
	
	/**
	 * The Client is built only while the static field is null, so later calls reuse it but still
	 * set the game modes again.
	 */
	public static void initScoreLoop(Activity currentActivity){
		Log.d("Unity", "------------------initScoreLoop Called");
		if(currentActivity == null)
		{
			Log.d("Unity", "CurrentActivity is null");
		}
		else
		{
			Log.d("Unity", "CurrentActivity is NOT null");
			act = currentActivity;
		}
		final Activity uplayer = currentActivity;
		uplayer.runOnUiThread(new Runnable() {
			public void run() {
				if (null == client) {
				client = new Client(uplayer.getApplicationContext(),
						"YOUR_GAME_ID",
						"YOUR_GAME_SECRET", 
						null);
				}
			    client.setGameModes(new Range(0, 16)); //16 game modes, starting at mode 0
			    Log.d("Unity", "Getting SlManager in OTHER plugin");
			    
				Log.d("Unity", "------------------Got Past Init");
			}
		});
	}
	
	/**
	 * The int score becomes a Double for Score, and level and mode are set before submission.
	 * Success reports "Success" and failure reports the exception text.
	 */
	public static void submitHighScore(final int scoreValue, final int level, final int mode){
		Log.d("Unity", "------------------submit High Scores Called");
		act.runOnUiThread(new Runnable(){
			public void run(){
				Score score = new Score(Double.valueOf(scoreValue), null);
				score.setLevel(level);
				score.setMode(mode);
				RequestControllerObserver observer = new RequestControllerObserver() {

				    @Override
				    public void requestControllerDidFail(RequestController aRequestController, Exception anException) {
				        Log.d("Unity", "submit High Score failed");
				        CallBack(CallBackType.SubmitScoreFailure, anException.toString());
				    }

				    @Override
				    public void requestControllerDidReceiveResponse(RequestController aRequestController) {
				        Log.d("Unity", "submit High Score succeeded");
				        CallBack(CallBackType.SubmitScoreSuccess, "Success");
				    }
				};
				ScoreController scoreController = new ScoreController(observer);
				scoreController.submitScore(score);
				
			}
		});
	}
	
	/**
	 * A startingRank of 0 loads a range of rangeLength scores for the current session user. Any
	 * other value loads the range at that rank.
	 */
	public static void loadHighScores(final int rangeLength, final int startingRank, final int mode){
		Log.d("Unity", "getHighScores Called");
		act.runOnUiThread(new Runnable(){
			public void run(){
				leadeboardsInitialized = false;
			    RequestControllerObserver observer = new RequestControllerObserver() {

			        @Override
			        public void requestControllerDidReceiveResponse(RequestController aRequestController) {
			            if (null != sc) {
			                sc = null;
			            }
			            
			            // The responding controller replaces sc before getHighScores runs, so the
			            // callback string is built from the list just loaded.
			            sc = (ScoresController) aRequestController;
			            
			            CallBack(CallBackType.GetHighScoresSuccess, getHighScores());
			        }

			        @Override
			        public void requestControllerDidFail(RequestController aRequestController, Exception anException) {
			            CallBack(CallBackType.GetHighScoresFailure, anException.toString());
			        }
			    };
			    ScoresController scoresController = new ScoresController(observer);
			    scoresController.setMode(mode);
			    scoresController.setRangeLength(rangeLength);
			    if(startingRank == 0)
			    	scoresController.loadRangeForUser(Session.getCurrentSession().getUser());
			    else 
			    	scoresController.loadRangeAtRank(startingRank);
			}
		});
	}
	/**
	 * Returns null when sc is null and "" when the list is empty. Otherwise each score adds rank,
	 * display name and formatted score, for example "1delimAdelim500|" for rank 1, name "A" and
	 * formatted score "500".
	 */
	static String getHighScores(){
		String Total = null;
		if(null == sc)
		{
			Log.d("Unity", "ScoresController is null in getHighScores");
		}
		else
		{	
			List<Score> scores = sc.getScores();
			Total = "";
	    	for(Score score : scores){
	        	Total += score.getRank() + "delim" + score.getUser().getDisplayName() + "delim" + ScoreFormatter.format(score) + "|";
	    	}
		}
		return Total;
	}
	/**
	 * Forces an initial sync, then on success sends five fields per achievement: title,
	 * description, value, and the text of the unachieved and achieved images.
	 */
	public static void loadAchievements(){
		Log.d("Unity", "loadAchievments Called");
		act.runOnUiThread(new Runnable(){
			public void run(){
				Log.d("Unity", "loadAchievments -- runOnUIThread");
				RequestControllerObserver requestControllerObserver = new RequestControllerObserver() {

				    @Override
				    public void requestControllerDidReceiveResponse(RequestController aRequestController) {
				        Log.d("Unity", "Achievement Init Succeeded");
				        
				        // Setting ac and the flag before building the string keeps the loaded
				        // controller available even if the string building throws.
				        ac = (AchievementsController) aRequestController;
				        
				        achievementsInitialized = true;
				        List<Achievement> achlist = ac.getAchievements();
				        String s = "";
				        for(Achievement achievement : achlist)
				        {
				        	s += achievement.getAward().getLocalizedTitle() + "delim" + achievement.getAward().getLocalizedDescription() + "delim" + achievement.getValue() + "delim" + achievement.getAward().getUnachievedImage().toString() + "delim" + achievement.getAward().getAchievedImage().toString() + "|";
				        }
				        CallBack(CallBackType.GetAchievementsSuccess, s);
				    }
				    
				    @Override
				    public void requestControllerDidFail(RequestController aRequestController, Exception anException) {
				        CallBack(CallBackType.GetAchievementsFailure, anException.toString());
				        Log.d("Unity", "Achievement Init Failed");
				    }
				    
				    
				};
				
				AchievementsController achController = new AchievementsController(requestControllerObserver);
				achController.setForceInitialSync(true);
				achController.loadAchievements();
			}
		});
	}
	
	
	
	/**
	 * Loads the current user's achievements, then looks up the identifier in lower case, so
	 * "First_Win" is matched as "first_win".
	 */
	public static void unlockAchievement(String ach){
		final String achName = ach;
		act.runOnUiThread(new Runnable(){
			public void run(){
				RequestControllerObserver requestControllerObserver = new RequestControllerObserver() {

				    @Override
				    public void requestControllerDidReceiveResponse(RequestController aRequestController) {
				        Log.d("Unity", "Achievement Init Succeeded");
				        
				        ac = (AchievementsController) aRequestController;
				        
				        achievementsInitialized = true;
				        
				        Achievement achToCheck = ac.getAchievementForAwardIdentifier(achName.toLowerCase());
				        // When no achievement matches the identifier, this path only logs and
				        // sends no callback to Unity.
				        if(achToCheck != null){
					        if(achToCheck.isAchieved())
					        {
					        	Log.d("Unity", "Achievement Already Unlocked");
					        	String tmp = achName + "|0|Achievement Already Unlocked"; //failure codes: 0 = achievement is already unlocked 1 = inconclusive (an error occurred)
					        	CallBack(CallBackType.AchievementEarnedFailure, tmp);
					        }
					        else
					        {
					        	// The success message joins the lower-cased title and description
					        	// with "delim " and a trailing space, and it carries no name or
					        	// code prefix, unlike the failure messages.
					        	achToCheck.setAchieved();
					        	String tmp = achToCheck.getAward().getLocalizedTitle().toLowerCase()+"delim " + achToCheck.getAward().getLocalizedDescription().toLowerCase();
					        	CallBack(CallBackType.AchievementEarnedSuccess, tmp);
					        	Log.d("Unity", "Achievement Unlocked");
					        }
				        }
				        else
				        {
				        	Log.d("Unity", "Achievement was null");
				        	
				        }
				    }
				    
				    @Override
				    public void requestControllerDidFail(RequestController aRequestController, Exception anException) {
				        Log.d("Unity", "Achievement Init Failed");
			        	// For a network or service error the message is the name, code 1, then the
			        	// exception text, for example "first_win|1|" followed by that text.
			        	String tmp = achName + "|1|"; //failure codes: 0 = achievement is already unlocked 1 = inconclusive (an error occurred)
			        	tmp = tmp + anException.toString();
			        	CallBack(CallBackType.AchievementEarnedFailure, tmp);
				    }
				    
				    
				};
				
				AchievementsController achController = new AchievementsController(requestControllerObserver);
				achController.setForceInitialSync(true);
				achController.setUser(Session.getCurrentSession().getUser());
				achController.loadAchievements();
			}
		});
	}
	
	
    /**
     * Shows the terms dialog on act. A true answer sends AcceptTos with "Accepted" and a false
     * answer sends DeclineToS with "Declined". A null answer sends nothing.
     */
    public static void scoreloopToS(){
    	
		act.runOnUiThread(new Runnable() {
			public void run(){
		    	TermsOfServiceController controller = new TermsOfServiceController(new TermsOfServiceControllerObserver() {
			        @Override
			        public void termsOfServiceControllerDidFinish(final TermsOfServiceController termsOfServiceController, final Boolean accepted) {
			            if (accepted != null) {
			                if (accepted) {
			                	Log.d("Unity", "ToS Accepted");
			                	CallBack(CallBackType.AcceptTos, "Accepted");
			                } 
			                else 
			                {
			                	Log.d("Unity", "ToS Rejected");
			                	CallBack(CallBackType.DeclineToS, "Declined");
							}
			            }
			        }
			    });
				if (act == null){
					Log.d("Unity", "Activity is null in scoreloopToS");
				}
				else{
					controller.query(act);
				}
		    }
    	
    	});
    }
    /**
     * Blocks the calling thread until the UI-thread task has stored the comparison result in
     * tosStatus.
     */
    public static boolean getToSStatus(){
    	
    	runOnUiThreadAndWait(new Runnable() {
    		
			public void run(){

				TermsOfService tos = Session.getCurrentSession().getUsersTermsOfService();
				 Log.d("Unity", tos.getStatus().toString());
				  // getStatus is called twice and its result is only logged before the comparison;
				  // a null tos throws here, and the caller gets the exception.
				  if (!(tos.getStatus() == TermsOfService.Status.ACCEPTED)) {
					  tosStatus = false;
				  }
				  else
				  {
					  tosStatus = true;
				  }
			}
    	});
    	// The UI-thread task above has run, so this is the status it has just read.
    	return tosStatus;
    }
    
    /**
     * Returns the current session user's display name through the shared name field.
     */
    public static String getUserData(){
    	runOnUiThreadAndWait(new Runnable() {
    		
			public void run(){
				name = Session.getCurrentSession().getUser().getDisplayName();
			}
    	});
    	// As in getToSStatus, this is the name the task has just read.
    	return name;
    }

    // Runs the task on the UI thread and waits for it, so a caller on another thread reads its result.
    private static void runOnUiThreadAndWait(Runnable task) {
    	// With a null result the future only signals completion. get() waits for the task and
    	// rewraps the task's exception cause in a RuntimeException. On interruption, the interrupt
    	// flag is restored and the method returns without waiting, so the caller may read the
    	// previous static value.
    	FutureTask<Void> future = new FutureTask<Void>(task, null);
    	act.runOnUiThread(future);
    	try {
    		future.get();
    	} catch (ExecutionException e) {
    		throw new RuntimeException(e.getCause());
    	} catch (InterruptedException e) {
    		Thread.currentThread().interrupt();
    	}
    }
  
	/**
	 * Works in two steps: first it loads the current user, then on success it changes that user's
	 * login and submits it through a second controller. This method posts to
	 * UnityPlayer.currentActivity rather than act.
	 */
	public static void setLogin(String name){
		final String newLogin = name;
		cantChange = false;
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			public void run(){
			    RequestControllerObserver observer = new RequestControllerObserver() {
		
					@Override
					public void requestControllerDidFail(RequestController controller,  Exception e) {
						Log.d("Unity", "User Get Data failed in setlogin with exception "+e.toString());
						CallBack(CallBackType.SetLoginFailure, e.toString());
					}
		
					@Override
					public void requestControllerDidReceiveResponse(RequestController controller) {
						// This branch only starts the second request, and SetLoginSuccess is sent
						// only after submitUser gets its response.
						Log.d("Unity", "User Get Data succeeded...a million times, apparently?");
						//user data is loaded - now submit the new login
					    RequestControllerObserver setNameObs = new RequestControllerObserver() {
							
							@Override
							public void requestControllerDidFail(RequestController controller,
									Exception e) {
								Log.d("Unity","Change Name Failed with exception "+e.toString()+" "+e.getCause());
								// This failure message is built from the message and cause, while
								// the first step's failure sends the exception's toString.
								CallBack(CallBackType.SetLoginFailure, e.getMessage()+" "+e.getCause());
							}
							
							@Override
							public void requestControllerDidReceiveResponse(RequestController controller) {
								// Reports the requested login string rather than any value
								// returned by the server.
								CallBack(CallBackType.SetLoginSuccess, newLogin);
							}
						};
						
						User user = Session.getCurrentSession().getUser();
		
						UserController uc = new UserController(setNameObs);
						uc.setUser(user);
						// The login is set on the same User object already given to uc, so
						// submitUser sends the new value.
						user.setLogin(newLogin);
		
						uc.submitUser();		
					}
				};
				
				Log.d("Unity", "--------About to set myUserController-------");
				UserController myUserController = new UserController(observer);
				Log.d("Unity", "--------Calling loadUser-------");
				myUserController.loadUser();
			}
		});
	}
}
