/*
 * Defines a JCA security provider and a one-time way to install it. The constructor passes the
 * name and info fields with version 0.1 to Provider, then fills the property table inside a
 * privileged block. registerProvider creates one instance under the class lock. If an installed
 * provider's name matches a decoded string, the new provider is inserted at that provider's
 * position; otherwise it goes at the end of the list. The static flag makes repeat calls return
 * early after a successful install.
 */
package com.quarira.transkey.crypto;

import com.quarira.transkey.PopupWindows;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.Provider;
import java.security.Security;

/**
 * Security provider whose entries are registered on construction.
 */
public final class TransKeyProvider extends Provider 
{
	/**
	 * The flag is read and written only inside the synchronized block of registerProvider.
	 */
	private static boolean registered = false;
	public static final String providerInfo = "";
	private static final String providerName = "";
	
	public TransKeyProvider() 
	{
		super(providerName, 0.1, providerInfo);
		
		// The property puts run with this class's own permissions, so that caller code without
		// rights to change provider properties does not block construction when a security manager
		// is active.
		AccessController.doPrivileged(new PrivilegedAction<Void>() {
			public Void run() 
			{
				populateEntries();
				return null;
			}
		});
	}
	
    public static void registerProvider() 
    {
        synchronized (TransKeyProvider.class) 
        {
            // If an earlier call hit a SecurityException, the flag was left false, so a later call
            // tries again.
            if (registered)
                return;
            
            try 
            {
              TransKeyProvider securityProvider = new TransKeyProvider();
              Provider[] providers = Security.getProviders();
            
              for (int i = 0; i < providers.length; i++) 
              {
	            if (providers[i].getName().equals(PopupWindows.decode(""))) 
	            {
	                // Provider positions are 1-based while the array index is 0-based, so i + 1 is
	                // the matched provider's own position. The new provider takes that slot and
	                // the match moves down one. For example, a match at index 0 puts the new
	                // provider first.
	                Security.insertProviderAt(securityProvider, i + 1);
	                
	                registered = true;
	                return;
	            }
              }
            
              // The flag is set even if JCA ignores the add because a provider with the same name
              // is already installed.
              Security.addProvider(securityProvider);
              registered = true;
            } 
            catch (SecurityException ex) 
            {
              // The failure goes to standard output, and registration is left unmarked.
              System.out.println(new StringBuilder().insert(0, PopupWindows.decode("")).append(ex).toString());
            }
        }
    }
	
	/**
	 * The method runs during construction, before the instance is installed. Each of the 23 puts
	 * stores a decoded key and value in the property table that JCA lookups read.
	 */
	private void populateEntries() 
	{
		put(PopupWindows.decode(""), PopupWindows.decode(""));
		put(PopupWindows.decode(""), PopupWindows.decode(""));
		put(PopupWindows.decode(""), PopupWindows.decode(""));
		put(PopupWindows.decode(""), PopupWindows.decode(""));
		put(PopupWindows.decode(""), PopupWindows.decode(""));
		put(PopupWindows.decode(""), PopupWindows.decode(""));
		put(PopupWindows.decode(""), PopupWindows.decode(""));
		put(PopupWindows.decode(""), PopupWindows.decode(""));
		put(PopupWindows.decode(""), PopupWindows.decode(""));
		put(PopupWindows.decode(""), PopupWindows.decode(""));
		put(PopupWindows.decode(""), PopupWindows.decode(""));
		put(PopupWindows.decode(""), PopupWindows.decode(""));
		put(PopupWindows.decode(""), PopupWindows.decode(""));
		put(PopupWindows.decode(""), PopupWindows.decode(""));
		put(PopupWindows.decode(""), PopupWindows.decode(""));
		put(PopupWindows.decode(""), PopupWindows.decode(""));
		put(PopupWindows.decode(""), PopupWindows.decode(""));
		put(PopupWindows.decode(""), PopupWindows.decode(""));
		put(PopupWindows.decode(""), PopupWindows.decode(""));
		put(PopupWindows.decode(""), PopupWindows.decode(""));
		put(PopupWindows.decode(""), PopupWindows.decode(""));
		put(PopupWindows.decode(""), PopupWindows.decode(""));
		put(PopupWindows.decode(""), PopupWindows.decode(""));
	}
}
