/*
 * Runs one of many deferred actions, picked by an integer kind, each reading its inputs from the
 * two object fields target and payload, whose types depend on the kind. A caller builds the
 * runnable with one of two constructors, which differ only in argument order, and hands it to a
 * handler or executor; run then casts the fields and does that kind's work. The actions cover
 * request timeouts, service sign-in and connection steps, task continuations and listener
 * delivery, activity stopping and lifecycle cleanup, and issuing screens: card loading, scrolling,
 * image display, pending API requests and map places. Kind 16 can repost this same instance, so
 * its fields must stay valid across retries.
 */
package app.tasks;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;

import androidx.activity.result.EnumNames;

import app.base.IssuingBaseActivity;
import app.http.ApiResult;

import fi.obroren.issuing.CardDetailsIssuing;
import fi.obroren.issuing.CardsIssuing;
import fi.obroren.issuing.EditReference;
import fi.obroren.issuing.HomeIssuing;
import fi.obroren.issuing.IssuingMapActivity;
import fi.obroren.model.Card;
import fi.sbusiness.mobiili.release.R;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Set;


public final class DispatchRunnable
  implements Runnable
{
  /**
   * Picks the branch in run; any value other than 0 to 18, negative ones included, falls to the
   * default map branch.
   */
  public final int kind;
  /**
   * Meaning and type depend on kind; a wrong pairing fails with ClassCastException inside run.
   */
  public final Object target;
  public final Object payload;
  
  /**
   * Takes payload first and target last; for kind 16 the payload must be a Handler, because run
   * reposts this instance through it.
   */
  public DispatchRunnable(Object payload, int kind, Object target)
  {
    this.kind = kind;
    this.payload = payload;
    this.target = target;
  }
  
  /**
   * Fills the same fields as the other constructor, with target first; the boolean is never read.
   */
  public DispatchRunnable(Object target, Object payload, int kind, boolean unused)
  {
    this.kind = kind;
    this.target = target;
    this.payload = payload;
  }
  
  public final void run()
  {
    switch (this.kind)
    {
    case 0: 
    {
      // Fails the request if it is still waiting for a response.
      RequestQueue queue = (RequestQueue) this.payload;
      int requestId = ((PendingRequest) this.target).id;
      // Lookup and removal happen under the queue's lock, so a request whose id is no longer
      // pending is skipped, and this path fails a given request at most once, with code 3.
      synchronized (queue)
      {
        PendingRequest request = (PendingRequest) queue.pendingRequests.get(requestId);
        if (request != null)
        {
          queue.pendingRequests.remove(requestId);
          request.fail(new RequestTimeoutException(3, "Timed out waiting for response"));
          // Runs only after a removal, since only then can the queue have become empty.
          queue.releaseIfIdle();
        }
      }
      break;
    }
    case 1: 
    {
      Intent intent = (Intent) this.target;
      int capacity = String.valueOf(intent.getAction()).length() + 61;
      new StringBuilder(capacity);
      ResponseHolder holder = (ResponseHolder) this.payload;
      holder.deliver();
      break;
    }
    case 2: 
    {
      Log.isLoggable("EnhancedIntentService", Log.DEBUG);
      ResponseDispatcher dispatcher = (ResponseDispatcher) this.target;
      ResponseHolder holder = (ResponseHolder) this.payload;
      StatusListener listener = dispatcher.listener;
      listener.onStatus(holder.code);
      holder.deliver();
      break;
    }
    case 3: 
    {
      SignInSession session = (SignInSession) this.target;
      // A missing record means the client is no longer tracked, so the result is dropped.
      ClientRecord record = (ClientRecord) session.manager.clients.get(session.clientKey);
      if (record == null) {
        return;
      }
      ConnectionResult result = (ConnectionResult) this.payload;
      if (result.errorCode == 0)
      {
        // Marks the session ready, which case 4 checks before connecting with a resolved account.
        session.signInReady = true;
        ConnectionBroker broker = session.broker;
        if (broker.isConnected())
        {
          // Always true here because the flag was just set; the connect happens only once case 4
          // has stored an accessor.
          if (session.signInReady)
          {
            AccountAccessor accessor = session.accountAccessor;
            if (accessor != null) {
              broker.connect(accessor, session.scopes);
            }
          }
        }
        else {
          try
          {
            // A broker not yet connected is connected with no account and its own scopes.
            broker.connect(null, broker.getScopes());
          }
          catch (SecurityException e)
          {
            Log.e("GoogleApiManager", "Failed to get service from broker. ", e);
            broker.disconnect("Failed to get service from broker.");
            // Reports the broker failure to the client record as a new result with code 10.
            ConnectionResult result2 = new ConnectionResult(10);
            record.notifyFailure(result2, null);
          }
        }
      } else {
        record.notifyFailure(result, null);
      }
      break;
    }
    case 4: 
    {
      SignInCallbackResult callback = (SignInCallbackResult) this.payload;
      ConnectionResult result = callback.connectionResult;
      SignInCoordinator coordinator = (SignInCoordinator) this.target;
      // Error code 0 means success in both the outer result and the resolved account result.
      if (result.errorCode == 0)
      {
        ResolveAccountResponse response = callback.response;
        // Throws NullPointerException when a successful callback carries no response, so finish
        // below is then skipped.
        Preconditions.checkNotNull(response);
        result = response.result;
        
        if (result.errorCode == 0)
        {
          SignInSession session = coordinator.session;
          AccountAccessor accessor = null;
          IBinder binder = response.binder;
          if (binder != null)
          {
            // Uses the local interface when the binder lives in this process, otherwise wraps the
            // binder in a proxy for that descriptor.
            IInterface iface = binder.queryLocalInterface("com.google.android.gms.common.internal.IAccountAccessor");
            accessor = iface instanceof AccountAccessor ? (AccountAccessor) iface
                : new AccountAccessorProxy(binder, "com.google.android.gms.common.internal.IAccountAccessor", 1);
          }
          
          Set scopes;
          // Both the accessor and the coordinator's scopes are needed; if either is missing the
          // session fails with code 4.
          if ((accessor != null) && ((scopes = coordinator.scopes) != null))
          {
            // Stored on the session so case 3 can connect with them later if sign-in is not ready
            // yet.
            session.accountAccessor = accessor;
            session.scopes = scopes;
            if (session.signInReady) {
              session.broker.connect(accessor, scopes);
            }
          }
          else
          {
            Log.wtf("GoogleApiManager", "Received null response from onSignInSuccess", new Exception());
            session.notifyFailure(new ConnectionResult(4));
          }
        }
        else
        {
          String s = String.valueOf(result);
          Exception e = new Exception();
          Log.wtf("SignInCoordinator", "Sign-in succeeded with resolve account failure: ".concat(s), e);
          coordinator.session.notifyFailure(result);
        }
      } else {
        coordinator.session.notifyFailure(result);
      }
      // Reached after every branch above that does not throw, whether sign-in succeeded or failed.
      coordinator.completionRunner.finish();
      break;
    }
    case 5: 
    {
      LifecycleCallbacksWrapper wrapper = (LifecycleCallbacksWrapper) this.payload;
      // Stores the target object in the wrapper's value field.
      wrapper.value = this.target;
      break;
    }
    case 6: 
    {
      Application application = (Application) this.payload;
      LifecycleCallbacksWrapper wrapper = (LifecycleCallbacksWrapper) this.target;
      // Unregisters the wrapper from the application, so it gets no more activity lifecycle
      // events.
      application.unregisterActivityLifecycleCallbacks(wrapper);
      break;
    }
    case 7: 
    {
      try
      {
        // The three-argument form is tried first, with target, false and a reason string; the
        // two-argument form is the fallback.
        Method method = ActivityRecreator.stopWithReason;
        if (method != null)
        {
          method.invoke(this.payload, new Object[] { this.target, Boolean.FALSE, "AppCompat recreation" });
        }
        else
        {
          ActivityRecreator.stopWithoutReason.invoke(this.payload, new Object[] { this.target, Boolean.FALSE });
        }
      }
      catch (RuntimeException e)
      {
        String message = e.getMessage();
        // Only a plain RuntimeException whose message starts with "Unable to stop" propagates;
        // subclasses and other messages are swallowed without logging.
        if ((e.getClass() == RuntimeException.class) && (message != null) && (message.startsWith("Unable to stop"))) {
          throw e;
        }
      }
      catch (Throwable ex)
      {
        Log.e("ActivityRecreator", "Exception while invoking performStopActivity", ex);
      }
      break;
    }
    case 8: 
    {
      RendererFactory factory = (RendererFactory) this.payload;
      TypefaceCallback callback = (TypefaceCallback) factory.target;
      // The callback may have been cleared before this ran; then the loaded typeface is dropped.
      if (callback != null)
      {
        Typeface t = (Typeface) this.target;
        callback.onFontLoaded(t);
      }
      break;
    }
    case 9: 
    {
      ResultHandler handler = (ResultHandler) this.payload;
      handler.handle(this.target);
      break;
    }
    case 10: 
    {
      TaskResult source = (TaskResult) this.payload;
      ContinuationTask continuationTask = (ContinuationTask) this.target;
      // A cancelled source cancels the continuation's task without running the continuation.
      if (source.cancelled) {
        continuationTask.task.setCanceled();
      }
      else
      {
        Object result;
        try
        {
          result = continuationTask.continuation.apply(source);
        }
        catch (TaskException ex)
        {
          // A TaskException is unwrapped to its cause when that cause is an Exception; otherwise
          // the wrapper itself is the failure.
          if ((ex.getCause() instanceof Exception))
          {
            Exception cause = (Exception) ex.getCause();
            continuationTask.task.setException(cause);
          }
          else
          {
            continuationTask.task.setException(ex);
          }
          // Returning here skips setResult, so the task is completed exactly once.
          return;
        }
        catch (Exception e)
        {
          continuationTask.task.setException(e);
          return;
        }
        
        continuationTask.task.setResult(result);
      }
      break;
    }
    case 11: 
    {
      ContinuationTask continuationTask = (ContinuationTask) this.target;
      TaskResult source = (TaskResult) this.payload;
      TaskResult result;
      try
      {
        // The continuation must return another task; its outcome, not the value itself, completes
        // this one.
        result = (TaskResult) continuationTask.continuation.apply(source);
      }
      catch (TaskException ex)
      {
        if ((ex.getCause() instanceof Exception))
        {
          continuationTask.task.setException((Exception) ex.getCause());
        }
        else
        {
          continuationTask.task.setException(ex);
        }
        return;
      }
      catch (Exception e)
      {
        continuationTask.task.setException(e);
        return;
      }
      
      // A null task cannot be followed, so the continuation is failed with a NullPointerException
      // instead.
      if (result == null) {
        continuationTask.onFailure(new NullPointerException("Continuation returned null"));
        return;
      }
      // Forwards the result of the returned task to this continuation.
      TaskExecutor executor = TaskExecutors.DIRECT_EXECUTOR;
      ListenerHolder holder = new ListenerHolder(executor, (OnResultListener) continuationTask);
      ListenerQueue queue = result.listenerQueue;
      queue.add(holder);
      // Each add is followed by dispatch, so a returned task that has already finished delivers to
      // the new listener right away.
      result.dispatch();
      queue.add(new ListenerHolder(executor, (OnFailureListener) continuationTask));
      result.dispatch();
      queue.add(new ListenerHolder(executor, (OnCanceledListener) continuationTask));
      result.dispatch();
      break;
    }
    case 12: 
    {
      // Holds the holder's lock while reading the listener, so a listener cleared under the same
      // lock is not called afterwards.
      synchronized (((ListenerHolder) this.target).lock)
      {
        ListenerHolder holder = (ListenerHolder) this.target;
        OnSuccessListener listener = (OnSuccessListener) holder.listener;
        if (listener != null)
        {
          listener.onComplete((TaskResult) this.payload);
        }
      }
      break;
    }
    case 13: 
    {
      synchronized (((ListenerHolder) this.target).lock)
      {
        ListenerHolder holder = (ListenerHolder) this.target;
        OnFailureListener listener = (OnFailureListener) holder.listener;
        if (listener != null)
        {
          TaskResult failResult = (TaskResult) this.payload;
          Exception exception = failResult.getException();
          // A failure listener must receive a non-null exception; null here throws before the
          // listener is called.
          Preconditions.checkNotNull(exception);
          
          listener.onFailure(exception);
        }
      }
      break;
    }
    case 14: 
    {
      synchronized (((ListenerHolder) this.target).lock)
      {
        ListenerHolder holder = (ListenerHolder) this.target;
        OnResultListener listener = (OnResultListener) holder.listener;
        if (listener != null)
        {
          TaskResult result = (TaskResult) this.payload;
          // Passes only the task's result value, not the task itself.
          listener.onResult(result.getResult());
        }
      }
      break;
    }
    case 15: 
    {
      EditReference editReference = (EditReference) this.target;
      ScrollView view = (ScrollView) editReference.findViewById(R.id.edit_reference_scroll);
      // Scrolls relative to the current position by the payload view's top offset; for example, a
      // top of 340 moves the scroll view down 340 pixels.
      int top = ((ScrollView) this.payload).getTop();
      view.smoothScrollBy(0, top);
      break;
    }
    case 16: 
    {
      HomeIssuing homeIssuing = (HomeIssuing) this.target;
      // Proceeds only when no request is running and at least one card exists; it reposts itself
      // every 200 ms while requests run or the cards are not loaded.
      if ((homeIssuing.issuingApplication.getPendingRequests().size() <= 0) && (homeIssuing.issuingApplication.getCards() != null) && (homeIssuing.issuingApplication.getCards().length != 0)) {
        // With exactly one card its details screen opens directly with its number; with 3 cards
        // the card list opens for a result with request code 18.
        if (homeIssuing.issuingApplication.getCards().length == 1)
        {
          Card card = homeIssuing.issuingApplication.getCards()[0];
          Intent intent = new Intent(homeIssuing, CardDetailsIssuing.class);
          String cardNumber = card.CardNumber;
          intent.putExtra("card_number", cardNumber);
          homeIssuing.startActivity(intent);
        }
        else
        {
          Intent intent = new Intent(homeIssuing, CardsIssuing.class);
          homeIssuing.startActivityForResult(intent, 18);
        }
        // The indicator hides once a screen has been opened.
        homeIssuing.cardsLoadingIndicator.setVisibility(View.GONE);
      }
      else if ((homeIssuing.issuingApplication.getPendingRequests().size() > 0) || (homeIssuing.issuingApplication.getCards() == null)) {
        // Cards are not ready yet; check again shortly.
        Handler handler = (Handler) this.payload;
        // Reposts this same instance, so the next check reads the same target and handler.
        handler.postDelayed(this, 200L);
      }
      else {
        // Loaded with no cards: nothing opens and the indicator hides.
        homeIssuing.cardsLoadingIndicator.setVisibility(View.GONE);
      }
      break;
    }
    case 17: 
    {
      HomeIssuing homeIssuing = (HomeIssuing) this.target;
      ImageView view = (ImageView) homeIssuing.findViewById(R.id.imageHomeMain);
      // The flag is set only when the image view exists, so a missing view leaves imageLoaded
      // unchanged.
      if (view != null)
      {
        Bitmap bitmap = (Bitmap) this.payload;
        view.setImageBitmap(bitmap);
        homeIssuing.imageLoaded = true;
      }
      break;
    }
    case 18: 
    {
      // Kind 18 replays an API request: its code, body, device id and session id go to the
      // activity's executePendingRequest.
      ApiResult apiResult = (ApiResult) this.payload;
      EnumNames.actionName(apiResult.requestCode);
      EnumNames.statusName(apiResult.status);
      int taskCode = apiResult.requestCode;
      String body = apiResult.requestBody;
      String deviceId = apiResult.deviceId;
      // The result's session id is passed in the transaction id position.
      String transactionId = apiResult.sessionId;
      IssuingBaseActivity activity = (IssuingBaseActivity) this.target;
      activity.executePendingRequest(taskCode, body, deviceId, transactionId);
      break;
    }
    default: 
      // Any unmatched kind is treated as a list of places to show on the map activity in target.
      IssuingMapActivity.showPlaces((IssuingMapActivity) this.target, (List) this.payload);
    }
  }

  /*
   * Kinds 0-14 are library code merged into this class by the shrinker; no app code posts them.
   * These declarations hold only the members those kinds touch, so that the kinds compile.
   */
  abstract static class RequestQueue { android.util.SparseArray pendingRequests; abstract void releaseIfIdle(); }
  /**
   * The id is the key used to look the request up in the queue's pendingRequests.
   */
  abstract static class PendingRequest { int id; abstract void fail(Exception e); }
  abstract static class ResponseHolder { Intent code; abstract void deliver(); }
  abstract static class ResponseDispatcher { StatusListener listener; }
  interface StatusListener { void onStatus(Intent intent); }
  static final class ConnectionResult { final int errorCode; ConnectionResult(int errorCode) { this.errorCode = errorCode; } }
  interface ConnectionBroker { boolean isConnected(); void connect(AccountAccessor accessor, Set scopes); Set getScopes(); void disconnect(String reason); }
  interface AccountAccessor {}
  static final class AccountAccessorProxy implements AccountAccessor { AccountAccessorProxy(IBinder binder, String descriptor, int code) {} }
  abstract static class ClientRecord { abstract void notifyFailure(ConnectionResult result, Exception e); }
  abstract static class ClientManager { java.util.Map clients; }
  abstract static class SignInSession { ClientManager manager; Object clientKey; boolean signInReady; ConnectionBroker broker; AccountAccessor accountAccessor; Set scopes; abstract void notifyFailure(ConnectionResult result); }
  interface CompletionRunner { void finish(); }
  abstract static class SignInCoordinator { SignInSession session; Set scopes; CompletionRunner completionRunner; }
  abstract static class ResolveAccountResponse { ConnectionResult result; IBinder binder; }
  abstract static class SignInCallbackResult { ConnectionResult connectionResult; ResolveAccountResponse response; }
  /**
   * Throws NullPointerException for null and does nothing otherwise.
   */
  static final class Preconditions { static void checkNotNull(Object o) { if (o == null) throw new NullPointerException(); } }
  abstract static class LifecycleCallbacksWrapper implements Application.ActivityLifecycleCallbacks { Object value; }
  static final class ActivityRecreator { static Method stopWithReason; static Method stopWithoutReason; }
  abstract static class RendererFactory { Object target; }
  interface TypefaceCallback { void onFontLoaded(Typeface typeface); }
  interface ResultHandler { void handle(Object value); }
  abstract static class TaskResult { boolean cancelled; ListenerQueue listenerQueue; abstract void dispatch(); abstract Exception getException(); abstract Object getResult(); abstract void setCanceled(); abstract void setException(Exception e); abstract void setResult(Object result); }
  interface Continuation { Object apply(TaskResult source) throws Exception; }
  /**
   * Implements OnFailureListener, which is why case 11 can call onFailure on it directly.
   */
  abstract static class ContinuationTask implements OnFailureListener { TaskResult task; Continuation continuation; }
  interface ListenerQueue { void add(ListenerHolder holder); }
  interface TaskExecutor {}
  static final class TaskExecutors { static TaskExecutor DIRECT_EXECUTOR; }
  /**
   * Each holder has its own lock object, which cases 12 to 14 synchronize on.
   */
  static final class ListenerHolder { final Object lock = new Object(); final Object listener; ListenerHolder(TaskExecutor executor, Object listener) { this.listener = listener; } }
  /**
   * Used by continuations to wrap a failure; cases 10 and 11 unwrap its cause.
   */
  static final class TaskException extends RuntimeException {}
  interface OnSuccessListener { void onComplete(TaskResult result); }
  interface OnFailureListener { void onFailure(Exception e); }
  interface OnResultListener { void onResult(Object result); }
  interface OnCanceledListener {}
}
