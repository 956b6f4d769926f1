// Build step: rewrites a jar that uses the old support library to androidx, as Gradle's Jetifier does
// (EventBus 2.4's error-dialog classes). Run by the pom: java -cp <jetifier-processor> build/Jetify.java IN OUT
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import com.android.tools.build.jetifier.processor.TimestampsPolicy;
import java.io.File;
import java.util.Set;

public class Jetify {
    public static void main(String[] args) {
        Processor.Companion.createProcessor4(ConfigParser.INSTANCE.loadDefaultConfig(), false, false, false, false, false,
                null, TimestampsPolicy.Companion.getKEEP_PREVIOUS())
                .transform(Set.of(new FileMapping(new File(args[0]), new File(args[1]))), false);
    }
}
