/*
 * Hosts external services as servlets on one embedded Jetty server. configure reads the port, the
 * context prefix and the thread-pool limits, and activate publishes this component as the
 * ExternalServerService. addService and removeService edit the servlet map under its lock and then
 * rebuild the whole server through updateContextHandler. No server exists until the first service
 * is added, and passivate stops whichever server is running.
 */
package pcms2.local.server;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.thread.ExecutorThreadPool;
import org.eclipse.jetty.util.thread.ThreadPool;

import pcms2.framework.BaseComponent;
import pcms2.framework.config.ConfigurationException;
import pcms2.services.server.ExternalServerService;
import pcms2.services.server.ExternalServiceProvider;
import pcms2.services.server.ServiceAlreadyExistsException;

public class ExternalServiceServer extends BaseComponent implements ExternalServerService{
    private static final String PORT_NUMBER_ATTRIBUTE = "port-number";
    private static final String CONTEXT_PREFIX_ATTRIBUTE = "context-prefix";

    private static final String THREAD_COUNT_DEFAULT_ATTRIBUTE = "thread-count-default";
    private static final String THREAD_COUNT_LIMIT_ATTRIBUTE = "thread-count-limit";
    private static final String REQUEST_QUEUE_SIZE_LIMIT_ATTRIBUTE = "request-queue-size-limit";

    protected void configure() throws ConfigurationException{
        portNumber = config.getInt(PORT_NUMBER_ATTRIBUTE);
        contextPrefix = config.getString(CONTEXT_PREFIX_ATTRIBUTE);

        threadCountDefault = config.getInt(THREAD_COUNT_DEFAULT_ATTRIBUTE);
        threadCountLimit = config.getInt(THREAD_COUNT_LIMIT_ATTRIBUTE);
        requestQueueSizeLimit = config.getInt(REQUEST_QUEUE_SIZE_LIMIT_ATTRIBUTE);

        // The map is created here, not where it is declared, so addService and removeService must
        // not run before configure.
        servlets = new HashMap<String, ServletHolder>();
    }

    protected void activate() throws ConfigurationException{
        registerService(null, ExternalServerService.class, this);
    }

    protected void passivate(){
        if(httpServer != null){
            try{
                httpServer.stop();
            }catch(Exception e){
                log.error(message("cannot.stop.http.server"), e);
            }
        }
    }

    /**
     * Replaces the running server instead of editing its handlers: the old server is stopped and
     * joined before the new one binds the same port. Called from addService and removeService
     * while they hold the servlets lock.
     */
    void updateContextHandler(){
        try{
            if(httpServer != null){
                httpServer.stop();
                httpServer.join();
            }
            httpServer = new Server(portNumber);

            // A queue limit of 0 selects an unbounded deque, and any other value sizes a bounded
            // array queue. A negative value makes ArrayBlockingQueue throw, which the catch below
            // turns into a restart.
            threadPool = new ExecutorThreadPool(threadCountDefault,
                    threadCountLimit, THREAD_KEEP_ALIVE_SEC, TimeUnit.SECONDS,
                    requestQueueSizeLimit == 0 ?
                    new LinkedBlockingDeque<Runnable>() :
                    new ArrayBlockingQueue<Runnable>(requestQueueSizeLimit));
            httpServer.setThreadPool(threadPool);

            servletContext = new ServletContextHandler();
            // Every servlet is mapped under this prefix, e.g. prefix "pcms" and service "submit"
            // give the path /pcms/submit.
            servletContext.setContextPath("/" + contextPrefix);

            for(Map.Entry<String, ServletHolder> e : servlets.entrySet())
                servletContext.addServlet(e.getValue(), "/" + e.getKey());            

            httpServer.setHandler(servletContext);

            log.info(message("updating.servlet.handlers", servlets.size()));
            httpServer.start();
        }catch(Exception e){
            // Any failure while stopping, building or starting is logged and handed to the
            // component context through restartNow.
            log.error(message("failed.to.restart.server", e.getMessage()), e);
            context.restartNow();
        }
    }

    /**
     * A name already in the map is rejected with ServiceAlreadyExistsException and the server is
     * left untouched; otherwise the provider becomes the servlet and the server is rebuilt.
     */
    public void addService(String name, ExternalServiceProvider provider) throws ServiceAlreadyExistsException{
        synchronized(servlets){
            if(servlets.containsKey(name)){
                log.error(message("service.already.externalized", name));
                throw new ServiceAlreadyExistsException(name);
            }
            ServletHolder holder = new ServletHolder(provider);
            String contextPath = "/" + name;
            log.info(message("added.service", name, contextPath));
            servlets.put(name, holder);
            updateContextHandler();
        }
    }

    /**
     * An unknown name is only logged, with no exception and no rebuild.
     */
    public void removeService(String name){
        synchronized(servlets){
            if(!servlets.containsKey(name))
                log.error(message("removing.nonexisting.service", name));
            else{
                log.info(message("removed.service", name));
                servlets.remove(name);
                updateContextHandler();
            }
        }
    }

    private int portNumber;
    private String contextPrefix;
    private int threadCountDefault;
    private int threadCountLimit;
    private int requestQueueSizeLimit;

    // idle worker threads are kept for 60 seconds
    private final int THREAD_KEEP_ALIVE_SEC = 60;

    private Server httpServer;
    private ServletContextHandler servletContext;
    private ThreadPool threadPool;

    /**
     * Maps each service name to its servlet and is the only input to each rebuild; it also serves
     * as the lock that serializes edits and rebuilds.
     */
    private Map<String, ServletHolder> servlets;
}
