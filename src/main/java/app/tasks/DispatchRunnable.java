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
      // Proceeds only when no request is running and at least one card exists; otherwise it reposts
      // itself every 200 ms for as long as that fails.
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
        // 8 is View.GONE; the indicator hides only once a screen has been opened.
        homeIssuing.cardsLoadingIndicator.setVisibility(8);
      }
      else {
        // Cards are not ready yet; check again shortly.
        Handler handler = (Handler) this.payload;
        handler.postDelayed(this, 200L);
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
      String body = apiResult.responseBody;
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
}
