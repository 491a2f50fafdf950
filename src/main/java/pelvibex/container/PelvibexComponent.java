package pelvibex.container;

/**
 * The life cycle of a component the container deploys. <code>create</code>,
 * <code>start</code>, <code>stop</code> and <code>destroy</code> ask the
 * container's life cycle manager for the step; the manager then calls the
 * <code>internal</code> method of the component and of those it depends on.
 */
public interface PelvibexComponent {

    public void create() throws Exception;

    public void start() throws Exception;

    public void stop() throws Exception;

    public void destroy() throws Exception;

    /**
     * The life cycle manager calls these when it runs the matching step; components call the
     * public methods so that dependencies are handled too.
     */
    public void internalCreate() throws Exception;

    public void internalStart() throws Exception;

    public void internalStop() throws Exception;

    public void internalDestroy() throws Exception;
}
