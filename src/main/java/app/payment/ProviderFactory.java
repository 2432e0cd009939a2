/*
 * Chooses a CardStore by number. 0 builds a new UserDataManager. 1, 2 and 3 return getInstance of
 * CachedCardStore, SharedCardStore and SdcardDataStore. Any other value returns null.
 */
package app.payment;

import android.content.Context;

public class ProviderFactory
{
	
	public static CardStore createByType(int providerType, Context context)
	{
		CardStore cardStore = null;
		switch (providerType)
		{
			case 0:
				cardStore = new UserDataManager(context);
			break;
			
			case 1:
				cardStore = CachedCardStore.getInstance(context);
			break;
			
			case 2:
				cardStore = SharedCardStore.getInstance(context);
			break;
			
			case 3:
				cardStore = SdcardDataStore.getInstance(context);
			break;
			
		}
		
		return cardStore;
	}
}
