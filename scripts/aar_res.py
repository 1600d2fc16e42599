"""Makes an AAR's res readable by aapt (v1), which knows fewer forms than aapt2: no <id> tag, no
attribute named twice in one declare-styleable, no format on a framework attribute, no @id to an id
that a later file declares."""
import re
import sys


def dedupe(styleable):
    seen = set()

    def one(attr):
        name = attr.group(1)
        if name in seen:
            return ""
        seen.add(name)
        return attr.group(0)

    return re.sub(r'<attr name="([^"]+)"\s*/>', one, styleable.group(0))


for path in sys.argv[1:]:
    with open(path, encoding="utf-8") as f:
        text = f.read()
    if "/values" in path:
        text = text.replace("<id name=", '<item type="id" name=')
        text = re.sub(r'<attr format="[^"]*" name="android:', '<attr name="android:', text)
        text = re.sub(r"<declare-styleable.*?</declare-styleable>", dedupe, text, flags=re.S)
    else:
        text = text.replace('"@id/', '"@+id/')
    with open(path, "w", encoding="utf-8") as f:
        f.write(text)
