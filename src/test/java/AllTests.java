import org.junit.runner.RunWith;
import org.junit.runners.Suite;

/** 整个测试共用一个 MIDlet，退出游戏要最后测 */
@RunWith(Suite.class)
@Suite.SuiteClasses({ StartTest.class, DayTest.class, EventRuleTest.class, QuitTest.class })
public class AllTests {
}
