/*
 * Lets components bind a remote object under a name in an RMI registry.
 */
package pcms2.services;

import java.rmi.Remote;
import java.rmi.RemoteException;

import pcms2.framework.Service;

public interface RMIRegistryService extends Service{
    public void rebind(String name, Remote object) throws RemoteException;
}
