package pelvibex.container;

/**
 * This interface enslists all the constants used in the Container.
 */

public interface ContainerConstants
    {


		/**
		 * Pelvibex Home
		 */
		static final String         PELVIBEX_HOME = "pelvibex.home";


        /**
         * The value of JVM argument given to Java using "profile.home"
         */
        static final String PELVIBEX_PROFILE_HOME = "profile.home";

        /**
         * The default profile directory of the Pelvibex profile home
         */
        static final String DEFAULT_PELVIBEX_PROFILES = "profiles";

        /**
         * The deploy diretory used by the container. All non-system and user
         * components are deployed from here.
         */
        static final String DEFAULT_DEPLOY_DIR = "deploy";

        /**
         * The default value of the boot-file used by the container.
         */
        static final String DEFAULT_BOOT_FILE = "Deploy.xml";

        /**
         * Endorsement indicator for Runtime arguments
         */

        static final String RUNTIME_ARGS_PREFIX = "-";
        /**
         * The launcher reads and checks the literal properties "FMQ_DIR" and "PELVIBEX_HOME",
         * which differ from these constants ("fmq.dir", "pelvibex.home"). Only PELVIBEX_HOME is
         * also set under its constant name.
         */
        static final String FMQ_DIR             = "fmq.dir";

        /**
         * Constant used to identify if we need to save on shutdow or not
         */
        static final String SAVE_CONFIGS_ON_SHUTDOWN = "saveConfigs";

        /**
         * container debug property
         */
        static final String CONTAINER_DEBUG = "CONTAINER.DEBUG";
    }
