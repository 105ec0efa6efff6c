package pcms2.services.server;

import com.caucho.hessian.server.HessianServlet;

/*
 * <p>Abstract class for the creation of a HTTP-server to provide external parties a
 * service interface. To create a new service provider, extend ExternalServiceProvider
 * providing a method for each the functions of the service. Then in the #init()
 * method of the subclass, create the remotes using {@link HessianSkeleton}, e.g like:</p>
 * <code>HessianSkeleton skeleton = new HessianSkeleton(this, MyInterface.class)</code>
 * .
 */
public abstract class ExternalServiceProvider extends HessianServlet {


} // ExternalServiceProvider
