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


/**
 * Runs one of several unrelated actions chosen by kind; each kind expects target and payload to be
 * specific types, so a wrong pairing fails with a ClassCastException when run.
 */
public final class DispatchRunnable
  implements Runnable
{
  public final int kind;
  public final Object target;
  public final Object payload;
  
  public DispatchRunnable(Object payload, int kind, Object target)
  {
    this.kind = kind;
    this.payload = payload;
    this.target = target;
  }
  
  /**
   * The boolean is ignored; target comes first here but payload comes first in the other
   * constructor.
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
      // Lookup, removal and failure happen under the queue's lock, so a request already removed
      // from pendingRequests is left alone and the timeout does nothing.
      synchronized (queue)
      {
        PendingRequest request = (PendingRequest) queue.pendingRequests.get(requestId);
        if (request != null)
        {
          queue.pendingRequests.remove(requestId);
          request.fail(new RequestTimeoutException(3, "Timed out waiting for response"));
          // Called only after a removal, so the queue is checked for idleness only when the
          // pending set has shrunk.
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
      Log.isLoggable("EnhancedIntentService", 3);
      ResponseDispatcher dispatcher = (ResponseDispatcher) this.target;
      ResponseHolder holder2 = (ResponseHolder) this.payload;
      StatusListener listener2 = dispatcher.listener;
      listener2.onStatus(holder2.code);
      holder2.deliver();
      break;
    }
    case 3: 
    {
      SignInSession session = (SignInSession) this.target;
      ClientRecord record = (ClientRecord) session.manager.clients.get(session.clientKey);
      // The client is gone, so the result is dropped; return leaves run() directly.
      if (record == null) {
        return;
      }
      ConnectionResult result = (ConnectionResult) this.payload;
      if (result.errorCode == 0)
      {
        // Whichever of this path and sign-in completion runs second does the connect: this sets
        // signInReady, and the sign-in path connects only once signInReady is true.
        session.signInReady = true;
        ConnectionBroker broker = session.broker;
        if (broker.isConnected())
        {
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
            // When not yet connected, it connects with no account accessor and the broker's own
            // scopes; a SecurityException disconnects and reports code 10.
            broker.connect(null, broker.getScopes());
          }
          catch (SecurityException e)
          {
            Log.e("GoogleApiManager", "Failed to get service from broker. ", e);
            broker.disconnect("Failed to get service from broker.");
            ConnectionResult result2 = new ConnectionResult(10);
            record.notifyFailure(result2, null);
          }
        } } else {
        record.notifyFailure(result, null);
      }
      break;
    }
    case 4: 
    {
      SignInCallbackResult callback = (SignInCallbackResult) this.payload;
      ConnectionResult result3 = callback.connectionResult;
      SignInCoordinator coordinator = (SignInCoordinator) this.target;
      if (result3.errorCode == 0)
      {
        ResolveAccountResponse response = callback.response;
        // A successful outer result must carry a resolve response.
        Preconditions.checkNotNull(response);
        result3 = response.result;
        
        if (result3.errorCode == 0)
        {
          SignInSession session2 = coordinator.session;
          AccountAccessor accessor2 = null;
          IBinder binder2 = response.binder;
          if (binder2 != null)
          {
            // Uses the binder's in-process implementation when it has one; otherwise calls go
            // through a proxy.
            IInterface iface = binder2.queryLocalInterface("com.google.android.gms.common.internal.IAccountAccessor");
            accessor2 = iface instanceof AccountAccessor ? (AccountAccessor) iface
                : new AccountAccessorProxy(binder2, "com.google.android.gms.common.internal.IAccountAccessor", 1);
          }
          
          Set scopes2;
          // Both an accessor and coordinator scopes are required; missing either is reported as
          // code 4.
          if ((accessor2 != null) && ((scopes2 = coordinator.scopes) != null))
          {
            session2.accountAccessor = accessor2;
            session2.scopes = scopes2;
            if (session2.signInReady) {
              session2.broker.connect(accessor2, scopes2);
            }
          }
          else
          {
            Log.wtf("GoogleApiManager", "Received null response from onSignInSuccess", new Exception());
            session2.notifyFailure(new ConnectionResult(4));
          }
        }
        else
        {
          String s = String.valueOf(result3);
          Exception e = new Exception();
          Log.wtf("SignInCoordinator", "Sign-in succeeded with resolve account failure: ".concat(s), e);
          coordinator.session.notifyFailure(result3);
        }
      } else {
        coordinator.session.notifyFailure(result3);
      }
      // Runs on every path, success or failure.
      coordinator.completionRunner.finish();
      break;
    }
    case 5: 
    {
      LifecycleCallbacksWrapper wrapper = (LifecycleCallbacksWrapper) this.payload;wrapper.value = this.target;
      break;
    }
    case 6: 
    {
      Application application = (Application) this.payload;
      LifecycleCallbacksWrapper wrapper2 = (LifecycleCallbacksWrapper) this.target;
      application.unregisterActivityLifecycleCallbacks(wrapper2);
      break;
    }
    case 7: 
    {
      try
      {
        Method method = ActivityRecreator.stopWithReason;
        if (method != null)
        {
          // Prefers the three-argument stop with a reason string and falls back to the
          // two-argument form.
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
        // Only a plain RuntimeException (not a subclass) whose message starts with "Unable to
        // stop" propagates; every other failure is logged and swallowed.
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
      TypefaceCallback callback2 = (TypefaceCallback) factory.target;
      // With no callback registered, the loaded typeface is dropped.
      if (callback2 != null)
      {
        Typeface t = (Typeface) this.target;callback2.onFontLoaded(t);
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
      TaskResult result2 = (TaskResult) this.payload;
      ContinuationTask continuationTask = (ContinuationTask) this.target;
      // A cancelled source cancels the dependent task without calling the continuation.
      if (result2.cancelled) {
        continuationTask.task.setCanceled();
      }
      else
      {
        Object result3;
        try
        {
          result3 = continuationTask.continuation.apply(result2);
        }
        catch (TaskException ex)
        {
          // A TaskException is unwrapped to its cause when that cause is an Exception; otherwise
          // the wrapper itself is stored. Return skips setResult.
          if ((ex.getCause() instanceof Exception))
          {
            Exception e2 = (Exception) ex.getCause();
            continuationTask.task.setException(e2);
          }
          else
          {
            continuationTask.task.setException(ex);
          }
          return;
        }
        catch (Exception e3)
        {
          continuationTask.task.setException(e3);
          return;
        }
        
        continuationTask.task.setResult(result3);
      }
      break;
    }
    case 11: 
    {
      ContinuationTask task4 = (ContinuationTask) this.target;
      TaskResult source = (TaskResult) this.payload;
      TaskResult result4;
      try
      {
        result4 = (TaskResult) task4.continuation.apply(source);
      }
      catch (TaskException ex)
      {
        if ((ex.getCause() instanceof Exception))
        {
          task4.task.setException((Exception) ex.getCause());
        }
        else
        {
          task4.task.setException(ex);
        }
        return;
      }
      catch (Exception e4)
      {
        task4.task.setException(e4);
        return;
      }
      
      if (result4 == null) {
        // The continuation must return a task; null fails the dependent task instead of throwing.
        task4.onFailure(new NullPointerException("Continuation returned null"));
        return;
      }
      // Forwards the result of the returned task to this continuation.
      TaskExecutor executor = TaskExecutors.DIRECT_EXECUTOR;
      // The same continuation is registered as result, failure and cancel listener on the returned
      // task, each on the direct executor and each followed by dispatch().
      ListenerHolder holder2 = new ListenerHolder(executor, (OnResultListener) task4);
      n_2 queue2 = result4.listenerQueue;
      queue2.i(holder2);
      result4.dispatch();
      queue2.i(new ListenerHolder(executor, (OnFailureListener) task4));
      result4.dispatch();
      queue2.i(new ListenerHolder(executor, (OnCanceledListener) task4));
      result4.dispatch();
      break;
    }
    case 12: 
    {
      // The listener is read and called while holding the holder's lock; a null listener is
      // skipped.
      synchronized (((ListenerHolder) this.target).lock)
      {
        ListenerHolder holder4 = (ListenerHolder) this.target;
        OnSuccessListener listener = (OnSuccessListener) holder4.listener;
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
        ListenerHolder holder5 = (ListenerHolder) this.target;
        OnFailureListener listener2 = (OnFailureListener) holder5.listener;
        if (listener2 != null)
        {
          TaskResult failResult = (TaskResult) this.payload;
          // A result delivered to failure listeners must carry an exception.
          Exception exception = failResult.getException();Preconditions.checkNotNull(exception);
          
          listener2.onFailure(exception);
        }
      }
      break;
    }
    case 14: 
    {
      synchronized (((ListenerHolder) this.target).lock)
      {
        ListenerHolder holder6 = (ListenerHolder) this.target;
        OnResultListener listener3 = (OnResultListener) holder6.listener;
        if (listener3 != null)
        {
          TaskResult result6 = (TaskResult) this.payload;
          listener3.onResult(result6.getResult());
        }
      }
      break;
    }
    case 15: 
    {
      EditReference editReference = (EditReference) this.target;
      View v3 = editReference.findViewById(R.id.edit_reference_scroll);
      ScrollView view = (ScrollView) v3;
      int top = ((ScrollView) this.payload).getTop();
      // Scrolls down by the payload view's top offset, e.g. a top of 120 px scrolls 120 px.
      view.smoothScrollBy(0, top);
      break;
    }
    case 16: 
    {
      HomeIssuing homeIssuing = (HomeIssuing) this.target;
      // Proceeds only when no request is running and at least one card exists; it reposts itself
      // every 200 ms while requests run or the cards are not loaded.
      if ((homeIssuing.issuingApplication.getPendingRequests().size() <= 0) && (homeIssuing.issuingApplication.getCards() != null) && (homeIssuing.issuingApplication.getCards().length != 0)) {
        // A single card opens its details directly; several open the card list with request code
        // 18.
        if (homeIssuing.issuingApplication.getCards().length == 1)
        {
          Card card = homeIssuing.issuingApplication.getCards()[0];
          Intent intent3 = new Intent(homeIssuing, CardDetailsIssuing.class);
          String cardNumber = card.CardNumber;
          intent3.putExtra("card_number", cardNumber);
          homeIssuing.startActivity(intent3);
        }
        else
        {
          Intent intent4 = new Intent(homeIssuing, CardsIssuing.class);
          homeIssuing.startActivityForResult(intent4, 18);
        }
        // 8 is View.GONE; the indicator hides once a screen has been opened.
        homeIssuing.cardsLoadingIndicator.setVisibility(8);
      }
      else if ((homeIssuing.issuingApplication.getPendingRequests().size() > 0) || (homeIssuing.issuingApplication.getCards() == null)) {
        // Cards are not ready yet; check again shortly.
        Handler handler = (Handler) this.payload;
        handler.postDelayed(this, 200L);
      }
      else {
        // Loaded with no cards: nothing opens and the indicator hides.
        homeIssuing.cardsLoadingIndicator.setVisibility(8);
      }
      break;
    }
    case 17: 
    {
      HomeIssuing homeIssuingloadImage = (HomeIssuing) this.target;
      ImageView view2 = (ImageView) homeIssuingloadImage.findViewById(R.id.imageHomeMain);
      // Without the image view the bitmap is dropped and imageLoaded stays unchanged.
      if (view2 != null)
      {
        Bitmap bitmap = (Bitmap) this.payload;view2.setImageBitmap(bitmap);homeIssuingloadImage.imageLoaded = true;
      }
      break;
    }
    case 18: 
    {
      ApiResult apiResult = (ApiResult) this.payload;
      EnumNames.actionName(apiResult.requestCode);
      EnumNames.statusName(apiResult.status);
      int taskCode = apiResult.requestCode;
      String body = apiResult.requestBody;
      String deviceId = apiResult.deviceId;
      String transactionId = apiResult.sessionId;
      IssuingBaseActivity activity2 = (IssuingBaseActivity) this.target;
      activity2.executePendingRequest(taskCode, body, deviceId, transactionId);
      break;
    }
    // Any other kind, including negative values and values above 18, lands here.
    default: 
      IssuingMapActivity.showPlaces((IssuingMapActivity) this.target, (List) this.payload);
    }
  }

  /*
   * Kinds 0-14 are library code merged into this class by the shrinker; no app code posts them.
   * These declarations hold only the members those kinds touch, so that the kinds compile.
   */
  abstract static class RequestQueue { android.util.SparseArray pendingRequests; abstract void releaseIfIdle(); }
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
  static final class Preconditions { static void checkNotNull(Object o) { if (o == null) throw new NullPointerException(); } }
  abstract static class LifecycleCallbacksWrapper implements Application.ActivityLifecycleCallbacks { Object value; }
  static final class ActivityRecreator { static Method stopWithReason; static Method stopWithoutReason; }
  abstract static class RendererFactory { Object target; }
  interface TypefaceCallback { void onFontLoaded(Typeface typeface); }
  interface ResultHandler { void handle(Object value); }
  abstract static class TaskResult { boolean cancelled; n_2 listenerQueue; abstract void dispatch(); abstract Exception getException(); abstract Object getResult(); abstract void setCanceled(); abstract void setException(Exception e); abstract void setResult(Object result); }
  interface Continuation { Object apply(TaskResult source) throws Exception; }
  abstract static class ContinuationTask implements OnFailureListener { TaskResult task; Continuation continuation; }
  interface n_2 { void i(ListenerHolder holder); }
  interface TaskExecutor {}
  static final class TaskExecutors { static TaskExecutor DIRECT_EXECUTOR; }
  static final class ListenerHolder { final Object lock = new Object(); final Object listener; ListenerHolder(TaskExecutor executor, Object listener) { this.listener = listener; } }
  static final class TaskException extends RuntimeException {}
  interface OnSuccessListener { void onComplete(TaskResult result); }
  interface OnFailureListener { void onFailure(Exception e); }
  interface OnResultListener { void onResult(Object result); }
  interface OnCanceledListener {}
}
