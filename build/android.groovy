// Android build steps Maven lacks: each aar's classes.jar goes on the classpath, and Debian's aapt
// compiles the app's and the aars' resources into target/resources.ap_ with the libraries' R classes.
import org.apache.maven.artifact.handler.DefaultArtifactHandler

def target = new File(project.build.directory)
def basedir = project.basedir
def aarRoot = new File(target, 'aars')
def resDirs = []
def packages = []

project.artifacts.findAll { it.type == 'aar' }.each { artifact ->
    def dir = new File(aarRoot, "${artifact.groupId}-${artifact.artifactId}-${artifact.version}")
    if (!dir.exists()) {
        ant.unzip(src: artifact.file, dest: dir)
        // aapt1 reads neither <id name=".."/> nor android: attributes newer than its framework.
        new File(dir, 'res').with { res ->
            if (res.exists()) res.eachFileRecurse(groovy.io.FileType.FILES) { f ->
                if (!f.name.endsWith('.xml')) return
                def text = f.text
                def fixed = text.replaceAll(/<id name="/, '<item type="id" name="')
                        .replaceAll(/(?m)^.*name="android:lStar".*\n/, '')
                        .replaceAll(/\s+android:lStar="[^"]*"/, '')
                if (fixed != text) f.text = fixed
            }
        }
    }
    def classes = new File(dir, 'classes.jar')
    if (classes.exists()) {
        artifact.file = classes
        def handler = new DefaultArtifactHandler('jar')
        handler.addedToClasspath = true
        artifact.artifactHandler = handler
    }
    def res = new File(dir, 'res')
    def rTxt = new File(dir, 'R.txt')
    if (res.exists() && res.list().length > 0) resDirs << res
    if (rTxt.exists() && rTxt.length() > 0) {
        packages << (new File(dir, 'AndroidManifest.xml').text =~ /package="([^"]+)"/)[0][1]
    }
}

def gen = new File(target, 'generated-sources/r')
gen.mkdirs()
def apk = new File(target, 'resources.ap_')
def manifest = new File(basedir, 'src/main/AndroidManifest.xml')
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', manifest.path,
           '-I', project.properties['framework.res'], '-S', new File(basedir, 'src/main/res').path]
resDirs.each { cmd += ['-S', it.path] }
cmd += ['--extra-packages', packages.unique().join(':'), '-J', gen.path, '-F', apk.path]
def proc = cmd.execute()
def err = new StringBuffer()
proc.consumeProcessErrorStream(err)
proc.inputStream.text
if (proc.waitFor() != 0) throw new RuntimeException("aapt failed:\n$err")

// The app keeps its checked-in R.java; androidx.core reads the lStar index under its android: name.
new File(gen, 'ru/c17/tools_idmdm/R.java').delete()
def coreR = new File(gen, 'androidx/core/R.java')
def lStar = (coreR.text =~ /ColorStateListItem_lStar\s*=\s*(\d+);/)
if (lStar.find() && !coreR.text.contains('ColorStateListItem_android_lStar')) {
    coreR.text = coreR.text.replaceFirst(/(public static final int ColorStateListItem_lStar)/,
            "public static final int ColorStateListItem_android_lStar=${lStar.group(1)};\n        \$1")
}
project.addCompileSourceRoot(gen.path)

// Robolectric loads the app from these, as a device would from the installed package.
def assets = new File(target, 'assets')
assets.mkdirs()
def config = new File(target, 'test-classes/com/android/tools/test_config.properties')
config.parentFile.mkdirs()
config.text = """android_resource_apk=${apk.path}
android_merged_manifest=${manifest.path}
android_merged_assets=${assets.path}
android_custom_package=ru.c17.tools_idmdm
"""
